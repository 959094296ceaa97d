/*
 * Holds one working-day record as eight private strings with one getter each, assigned by no
 * method in the class.
 */
package com.norverex.yo_wastetrucks.Model;

public class WorkingDay {
    private String id;
    private String wd_number;
    private String company_service_area_csa_number;
    private String user_up_number;
    private String wd_day;
    private String wd_status;
    private String created_at;
    private String updated_at;

    public String getId() {
        return id;
    }

    public String getWd_number() {
        return wd_number;
    }

    public String getCompany_service_area_csa_number() {
        return company_service_area_csa_number;
    }

    public String getUser_up_number() {
        return user_up_number;
    }

    public String getWd_day() {
        return wd_day;
    }

    public String getWd_status() {
        return wd_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
    @Override
    public String toString() {
        // Prints only wd_number, for example WorkingDay{wd_number='3'}, or
        // WorkingDay{wd_number='null'} when it is unset; the other seven fields never appear.
        return "WorkingDay{" +
                "wd_number='" + wd_number + '\'' +
                '}';
    }
}
