/*
 * Read-only record of a company with its on-demand package, price list and working days. It has no
 * constructor or setters, so fields can only be filled reflectively, and their snake_case names
 * are the keys any such mapper matches; renaming one changes what gets read.
 */
package com.norverex.yo_wastetrucks.Model;

import java.util.List;

public class AvailableCompany {

    private String company_number;
    private String company_name;
    private String company_phone;
    private String company_email;
    private String company_address;
    private OnDemandPackage on_demand;
    /**
     * Both lists stay null unless populated, so callers iterating them need a null check.
     */
    private List<Pricing> prices;
    private List<WorkingDay> working_days;
    private String company_up_number;
    private String company_status;
    private String created_at;
    private String updated_at;

    public String getCompany_number() {
        return company_number;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_phone() {
        return company_phone;
    }

    public String getCompany_email() {
        return company_email;
    }

    public String getCompany_address() {
        return company_address;
    }

    public String getCompany_status() {
        return company_status;
    }

    public String getCompany_up_number() {
        return company_up_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public List<Pricing> getPrices() {
        return prices;
    }

    public List<WorkingDay> getWorking_days() {
        return working_days;
    }

    public OnDemandPackage getOn_demand() {
        return on_demand;
    }
}
