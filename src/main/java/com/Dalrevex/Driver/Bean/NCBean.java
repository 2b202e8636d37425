/*
 * Plain holder of four public strings, not Serializable, with no behavior.
 */
package com.Dalrevex.Driver.Bean;

public class NCBean {
    public String nc_token,sessionid, sig, scene;
}
