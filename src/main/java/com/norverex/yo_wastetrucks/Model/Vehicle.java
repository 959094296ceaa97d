/*
 * Holds a vehicle's number, plate and name as private strings, each read through one getter and
 * assigned by no method here.
 */
package com.norverex.yo_wastetrucks.Model;

public class Vehicle {
    private String cv_number;
    private String cv_plate;
    private String cv_name;

    public String getCv_number() {
        return cv_number;
    }

    public String getCv_plate() {
        return cv_plate;
    }

    public String getCv_name() {
        return cv_name;
    }
}
