/*
 * Credential reply whose id, secret and token start as empty strings, not null.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class STSBean implements Serializable {
    public boolean result;
    public String id="";
    public String secret="";
    public String token="";
}
