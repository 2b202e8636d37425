/*
 * Update descriptor: version code and name, two download URLs, log lines, a date and a mode.
 */
package com.Dalrevex.Driver.Bean;

public class UpdateBean {
    public int versionCode;
    public String versionName;
    public String downloadUrl32;
    public String downloadUrl;
    public String[] logs;
    public String date;
    public int mode;
}
