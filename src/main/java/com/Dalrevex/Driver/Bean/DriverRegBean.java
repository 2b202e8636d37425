/*
 * Serializable holder of twenty strings, two ints and a result flag, with no behavior.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class DriverRegBean implements Serializable {
    public String drivername,companyname,licensedate,workdate,car,carname,carregdate,num,vinnum,worknum;
    public String head,sfz,jsz,xsz1,xsz2,vin,zgz,failmsg,idno,firsttime;
    public int state,type;
    public boolean result;
}
