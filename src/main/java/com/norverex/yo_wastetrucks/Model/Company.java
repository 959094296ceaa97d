/*
 * Read-only record pairing company details with a set of chu_ fields and a nested Pivot holding
 * chj_number. No constructor or setters exist, so values only arrive by reflection, and each field
 * name is the key such a mapper reads.
 */
package com.norverex.yo_wastetrucks.Model;

public class Company {

    private String company_number;
    private String company_name;
    private String company_phone;
    private String company_email;
    private String company_address;
    private String company_up_number;
    private String company_status;
    private String created_at;
    private String updated_at;
    /**
     * The chu_ fields sit in the same flat object as the company fields rather than in a nested
     * type, so one Company instance carries both sets.
     */
    private String chu_id;
    private String chu_number;
    private String chu_company_number;
    private String chu_up_number;
    private String chu_up_number_added_by;
    private String chu_status;
    private String chu_type;
    /**
     * Stays null when no pivot data is set, and toString leaves it out.
     */
    private Pivot pivot;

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

    public String getCompany_up_number() {
        return company_up_number;
    }

    public String getCompany_status() {
        return company_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getChu_id() {
        return chu_id;
    }

    public String getChu_number() {
        return chu_number;
    }

    public String getChu_company_number() {
        return chu_company_number;
    }

    public String getChu_up_number() {
        return chu_up_number;
    }

    public String getChu_up_number_added_by() {
        return chu_up_number_added_by;
    }

    public String getChu_status() {
        return chu_status;
    }

    public String getChu_type() {
        return chu_type;
    }

    public Pivot getPivot() {
        return pivot;
    }

    @Override
    public String toString() {
        // Prints every string field in declaration order, quoting each value, but omits pivot.
        return "{" +
                "company_number='" + company_number + '\'' +
                ", company_name='" + company_name + '\'' +
                ", company_phone='" + company_phone + '\'' +
                ", company_email='" + company_email + '\'' +
                ", company_address='" + company_address + '\'' +
                ", company_up_number='" + company_up_number + '\'' +
                ", company_status='" + company_status + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", chu_id='" + chu_id + '\'' +
                ", chu_number='" + chu_number + '\'' +
                ", chu_company_number='" + chu_company_number + '\'' +
                ", chu_up_number='" + chu_up_number + '\'' +
                ", chu_up_number_added_by='" + chu_up_number_added_by + '\'' +
                ", chu_status='" + chu_status + '\'' +
                ", chu_type='" + chu_type + '\'' +
                '}';
    }

    /**
     * Pivot is a non-static inner class, so plain code can only create one through an enclosing
     * Company instance, as in company.new Pivot().
     */
    public class Pivot {

        /**
         * Has no setter, so only reflection fills it.
         */
        private String chj_number;

        public String getChj_number() {
            return chj_number;
        }
    }
}
