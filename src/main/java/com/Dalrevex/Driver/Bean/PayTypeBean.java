/*
 * Serializable pair of Name and Value strings, both null until set.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class PayTypeBean implements Serializable {
    public String Name;
    public String Value;
}
