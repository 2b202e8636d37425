/*
 * Serializable data holder with no behavior; every field starts at its Java default value.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class BeginRobBean implements Serializable {
    public String serial;
    public int time;
    public long period;
}
