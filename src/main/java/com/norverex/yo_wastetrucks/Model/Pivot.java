/*
 * Holds four private strings, each read through one getter and assigned by no method in this
 * class.
 */
package com.norverex.yo_wastetrucks.Model;

public class Pivot {
    private String job_jobId;
    private String company_company_number;
    private String chj_status;
    private String chj_number;

    public String getJob_jobId() {
        return job_jobId;
    }

    public String getCompany_company_number() {
        return company_company_number;
    }

    public String getChj_status() {
        return chj_status;
    }

    public String getChj_number() {
        return chj_number;
    }
}
