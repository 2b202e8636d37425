/*
 * Start-work reply; serial defaults to an empty string, msg and channel start null, and the
 * numeric fields start at zero.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class StartWorkBean implements Serializable {
    public boolean result;
    public int state;
    public String serial="";
    public String msg;

    public int mode;

    public String channel;

    public boolean face;
}
