/*
 * Serializable holder of three strings, with no behavior.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class PartakeGiveUpBean implements Serializable {
    public String method,serial,licenseid;
}
