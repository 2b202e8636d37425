/*
 * Push payload made of an integer method code and a content string.
 */
package com.Dalrevex.Driver.Bean;

public class UPushMessageBean {
    public int method;
    public String content;
}
