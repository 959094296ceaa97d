/*
 * Holds one pricing record: cp_ strings, a nested ServiceArea and two timestamps, each behind a
 * getter and assigned by no method here. The price is kept as a String, so any arithmetic needs
 * the caller to parse it first.
 */
package com.norverex.yo_wastetrucks.Model;

public class Pricing {
    private String cp_id;
    private String cp_number;
    private String cp_company_number;
    private String cp_price;
    private String cp_routine;
    private String cp_schedule;
    private String cp_waste_type;
    private String cp_status;
    /**
     * The only nested object in this class; getServiceArea returns it directly, or null when it is
     * unset.
     */
    private ServiceArea serviceArea;
    private String cp_added_by_chu_number;
    private String created_at;
    private String updated_at;

    public String getCp_id() {
        return cp_id;
    }
    public String getCp_status() {
        return cp_status;
    }
    public String getCp_added_by_chu_number() {
        return cp_added_by_chu_number;
    }
    public String getCreated_at() {
        return created_at;
    }
    public String getUpdated_at() {
        return updated_at;
    }

    public String getCp_number() {
        return cp_number;
    }

    public String getCp_company_number() {
        return cp_company_number;
    }

    public String getCp_price() {
        return cp_price;
    }

    public String getCp_routine() {
        return cp_routine;
    }

    public String getCp_schedule() {
        return cp_schedule;
    }

    public String getCp_waste_type() {
        return cp_waste_type;
    }

    public ServiceArea getServiceArea() {
        return serviceArea;
    }
    @Override
    public String toString() {
        // Labelled PricingPackage and limited to the six cp_ fields from cp_number to
        // cp_waste_type. cp_id, cp_status, cp_added_by_chu_number, serviceArea and both timestamps
        // are omitted, so an empty instance prints as PricingPackage{cp_number='null', followed by
        // the same for the other five fields.
        return "PricingPackage{" +
                "cp_number='" + cp_number + '\'' +
                ", cp_company_number='" + cp_company_number + '\'' +
                ", cp_price='" + cp_price + '\'' +
                ", cp_routine='" + cp_routine + '\'' +
                ", cp_schedule='" + cp_schedule + '\'' +
                ", cp_waste_type='" + cp_waste_type + '\'' +
                '}';
    }
}
