/*
 * Serializable holder of public fields; its three strings start empty, not null.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class ADBean implements Serializable {
    public int ad;

    public String v="";
    public String img="";
    public String url="";

    public boolean result;

}
