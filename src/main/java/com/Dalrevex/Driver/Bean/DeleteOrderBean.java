/*
 * Serializable holder of public fields with no behavior; every field starts at its Java default,
 * so strings start null and numbers at zero.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class DeleteOrderBean implements Serializable {
    public String district,aoi,poi,phone,serial,subsid,licenseid,virtualphone,g;
    public long distance;
    public double lat,lng;
    public boolean result;
    public int i;

    public String bn,poolkey;
}
