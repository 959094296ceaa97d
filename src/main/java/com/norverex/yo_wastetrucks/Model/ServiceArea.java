/*
 * Holds one service area record as ten private strings, each read through its own getter. The
 * class has no setters, constructor or toString, so printing an instance shows the default Object
 * form of class name and hash code.
 */
package com.norverex.yo_wastetrucks.Model;

public class ServiceArea {
    private String csa_id;
    private String csa_number;
    private String csa_name;
    private String csa_centre;
    private String company_company_number;
    private String user_up_number;
    private String csa_status;
    private String created_at;
    private String updated_at;
    private String csa_code;

    /**
     * csa_id is a String like every field here, so ids compare with equals, not ==.
     */
    public String getCsa_id() {
        return csa_id;
    }

    public String getCsa_number() {
        return csa_number;
    }

    public String getCsa_name() {
        return csa_name;
    }

    public String getCsa_centre() {
        return csa_centre;
    }

    public String getCompany_company_number() {
        return company_company_number;
    }

    public String getUser_up_number() {
        return user_up_number;
    }

    public String getCsa_status() {
        return csa_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCsa_code() {
        return csa_code;
    }
}
