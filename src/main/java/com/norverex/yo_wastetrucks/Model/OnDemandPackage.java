/*
 * Holds one on-demand package record as private fields with one getter each; no method here
 * assigns them.
 */
package com.norverex.yo_wastetrucks.Model;

public class OnDemandPackage {
    /**
     * op_id and op_price are Integer rather than int, so an unset value is null. Unboxing it into
     * an int, as in int p = getOp_price(), throws NullPointerException.
     */
    private Integer op_id;
    private String op_number;
    private Integer op_price;
    private String user_up_number;
    private String op_waste_type;
    private String op_status;
    private String company_service_area_csa_number;
    private String created_at;
    private String updated_at;

    public Integer getOp_id() {
        return op_id;
    }

    public String getOp_number() {
        return op_number;
    }

    public Integer getOp_price() {
        return op_price;
    }

    public String getUser_up_number() {
        return user_up_number;
    }

    public String getOp_waste_type() {
        return op_waste_type;
    }

    public String getOp_status() {
        return op_status;
    }

    public String getCompany_service_area_csa_number() {
        return company_service_area_csa_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
