/*
 * Reply to a grab request, echoing the method with a message and a success flag.
 */
package com.Dalrevex.Driver.Bean;

public class RobResultBean {
    public String method;
    public String msg;
    public boolean result;
}
