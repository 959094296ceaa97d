/*
 * Holds one subscription record: a nested User, us_ strings, customer and business details, and
 * location, payment and bag fields. Every field is private with a getter, and no method here
 * assigns any of them. Fields and getters are interleaved, and several getters sit above the field
 * they return. There is no toString, so printing an instance shows the default class name and hash
 * code.
 */
package com.norverex.yo_wastetrucks.Model;

public class Subscription {
    /**
     * Returned as-is by getUser, or null when it is unset.
     */
    private User user;
    private String us_number;

    public String getUs_number() {
        return us_number;
    }

    /**
     * Returns us_status, which is declared further down; Java resolves fields across the whole
     * class, so a method may read a field declared after it.
     */
    public String getUs_status() {
        return us_status;
    }

    public String getUs_price() {
        return us_price;
    }

    public String getUs_start_date() {
        return us_start_date;
    }

    public String getUser_up_number() {
        return user_up_number;
    }

    public String getWeeks() {
        return weeks;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public String getCommercial_type() {
        return commercial_type;
    }

    private String business_name;
    private String us_status;
    private String us_price;
    private String us_start_date;
    private String user_up_number;
    private String weeks;
    private String customer_type;
    private String commercial_type;

    public String getBusiness_name() {
        return business_name;
    }

    private String location;
    private String mLat;
    private String mLong;
    private String paymentMethod;
    private String serviceType;
    private String numberOfBags;
    private String userNotes;
    private String updated_at;
    private String created_at;

    public String getLocation() {
        return location;
    }

    public String getmLat() {
        return mLat;
    }

    public String getmLong() {
        return mLong;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getNumberOfBags() {
        return numberOfBags;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return user;
    }
}
