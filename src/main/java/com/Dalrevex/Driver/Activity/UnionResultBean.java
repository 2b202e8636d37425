/*
 * Serializable result holder: a success flag and a message text.
 */
package com.Dalrevex.Driver.Activity;

import java.io.Serializable;

public class UnionResultBean implements Serializable {
    public boolean result;
    public String msg;
}
