/*
 * Pairs a rating value string with a selected flag; both field names start with capitals.
 */
package com.Dalrevex.Driver.Bean;

public class RatingSelectBean {
    public String Value;
    public boolean Select;
}
