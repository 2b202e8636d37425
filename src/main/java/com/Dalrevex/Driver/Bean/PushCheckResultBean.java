/*
 * Holds a push-check reply as a result flag plus info text; the static nested PushInfo needs no
 * outer instance.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class PushCheckResultBean implements Serializable {

    public boolean result;
    public String info;

    public static class PushInfo {
        public String user;
        public String id;
        public String token;
        public String group;
    }
}
