/*
 * Serializable holder of two strings and a boxed Long type that may be null.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class PassengerCancelOrderBean implements Serializable {
    public String serial;
    public String phone;
    public Long type;
}
