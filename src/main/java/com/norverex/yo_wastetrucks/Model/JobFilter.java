/*
 * Groups four public strings that are read and written directly, with no accessors, so any of them
 * may be null.
 */
package com.norverex.yo_wastetrucks.Model;

public class JobFilter {
    public String wasteType;
    public String jobType;
    public String exactDate;
    public String dateBetween;
}
