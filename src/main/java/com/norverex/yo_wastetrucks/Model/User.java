/*
 * Holds one user profile as private strings plus a nested Company. Most fields are read-only
 * through getters, but phone, email and client_code also have setters, which overwrite without
 * checks. toString prints every field, phone and email included, in a brace-wrapped key='value'
 * form with no class name.
 */
package com.norverex.yo_wastetrucks.Model;

public class User{
    private String up_id;
    private String up_last_name;
    private String up_first_name;
    private String profileImageUrl;
    private String up_number;
    private String up_user_type;
    private String created_at;
    private String updated_at;
    private String up_status;
    private String phone;
    private String email;
    private String client_code;

    /**
     * Reads account_number, which is declared just below; in Java, placing the method above the
     * field makes no difference.
     */
    public String getAccount_number() {
        return account_number;
    }

    private String account_number;
    /**
     * No method here assigns it; getCompany returns it directly.
     */
    private Company company;

    public String getUp_id() {
        return up_id;
    }

    public String getUp_last_name() {
        return up_last_name;
    }

    public String getUp_first_name() {
        return up_first_name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getUp_number() {
        return up_number;
    }

    public String getUp_user_type() {
        return up_user_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUp_status() {
        return up_status;
    }

    public Company getCompany() {
        return company;
    }
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClient_code() {
        return client_code;
    }

    public void setClient_code(String client_code) {
        this.client_code = client_code;
    }

    @Override
    public String toString() {
        // company is concatenated, so it prints through its own toString, or as the text null when
        // unset. Null string fields likewise print as, for example, up_id='null'. The output
        // starts with { rather than a class label, the same form Job uses, so a Job's customer
        // nests as customer={up_id=...}.
        return "{" +
                "up_id='" + up_id + '\'' +
                ", up_last_name='" + up_last_name + '\'' +
                ", up_first_name='" + up_first_name + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", up_number='" + up_number + '\'' +
                ", up_user_type='" + up_user_type + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", up_status='" + up_status + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", client_code='" + client_code + '\'' +
                ", account_number='" + account_number + '\'' +
                ", company=" + company +
                '}';
    }
}
