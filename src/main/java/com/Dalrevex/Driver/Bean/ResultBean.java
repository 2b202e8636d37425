/*
 * Generic reply shape: a success flag plus a message string.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class ResultBean implements Serializable {
    public boolean result;
    public String msg;
}
