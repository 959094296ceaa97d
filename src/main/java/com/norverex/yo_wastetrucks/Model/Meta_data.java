/*
 * Holds one payment record as eight private strings, seven of them filled by the constructor.
 * Those seven can then be read and replaced one at a time through getter and setter pairs. The
 * setters overwrite without checks, so null or empty values pass straight through, and toString
 * reports the seven constructor fields.
 */
package com.norverex.yo_wastetrucks.Model;

public class Meta_data {

    /**
     * Not set by the constructor and not read or written by any method here, so it stays null on
     * every instance built through this class and is left out of toString.
     */
    private String transaction_id;
    private String user_id;
    private String company_id;
    private String date_received;
    private String payment_method;
    private String amount_received;
    private String subscription_id;
    private String transaction_type;

    /**
     * All seven parameters are Strings in a fixed order, so swapping two arguments, such as
     * company_id and user_id, compiles without error and stores each value in the wrong field.
     */
    public Meta_data(String user_id, String company_id, String date_received, String payment_method, String amount_received, String subscription_id, String transaction_type) {
        this.user_id = user_id;
        this.company_id = company_id;
        this.date_received = date_received;
        this.payment_method = payment_method;
        this.amount_received = amount_received;
        this.subscription_id = subscription_id;
        this.transaction_type = transaction_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getDate_received() {
        return date_received;
    }

    public void setDate_received(String date_received) {
        this.date_received = date_received;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getAmount_received() {
        return amount_received;
    }

    public void setAmount_received(String amount_received) {
        this.amount_received = amount_received;
    }

    public String getSubscription_id() {
        return subscription_id;
    }

    public void setSubscription_id(String subscription_id) {
        this.subscription_id = subscription_id;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    @Override
    public String toString() {
        // With only user_id set to u1, the output begins Meta_data{user_id='u1', company_id='null'
        // and continues the same way for the remaining five fields.
        return "Meta_data{" +
                "user_id='" + user_id + '\'' +
                ", company_id='" + company_id + '\'' +
                ", date_received='" + date_received + '\'' +
                ", payment_method='" + payment_method + '\'' +
                ", amount_received='" + amount_received + '\'' +
                ", subscription_id='" + subscription_id + '\'' +
                ", transaction_type='" + transaction_type + '\'' +
                '}';
    }
}
