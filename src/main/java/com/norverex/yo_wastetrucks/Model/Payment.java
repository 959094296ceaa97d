package com.norverex.yo_wastetrucks.Model;

/**
 * One company transaction as the API sends it.
 */
public class Payment {

    private String description;
    private String amount;
    private String created_at;

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreated_at() {
        return created_at;
    }
}
