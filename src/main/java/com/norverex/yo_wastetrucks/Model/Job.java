/*
 * Holds one job record as private strings plus a nested User customer and a list of Company
 * entries, read through getters and printed by toString in a brace-wrapped key='value' form. No
 * method in the class assigns those getter-backed fields, so an instance built with the
 * four-argument constructor returns null from each getter. The constructor instead stores a
 * separate group of four values that no getter or toString reads.
 */
package com.norverex.yo_wastetrucks.Model;

import java.util.ArrayList;
import java.util.List;

public class Job {

    private String jobId;
    private String location;
    private String mDate;
    private String mLat;
    private String mLong;
    private String numberOfBags;
    private String paymentMethod;
    private String serviceType;
    private String jobStatus;
    private String totalCost;
    private String user_up_number;
    private String userNotes;
    private User customer;
    private String updated_at;
    private String created_at;

    public List<Company> getTo_company_assigned() {
        return to_company_assigned;
    }

    /**
     * No method here assigns this list, and getTo_company_assigned returns the list itself, so
     * edits made through the returned reference change this Job.
     */
    private List<Company> to_company_assigned;
    /**
     * Separate from the single String jobId: this list is set only by the constructor and is read
     * nowhere in this class.
     */
    private ArrayList<String> job_id;
    private String vehicle_id;
    private String status;
    private String user_id;

    /**
     * Stores each argument as given, with no null or empty checks. The list reference is kept
     * rather than copied, so later edits the caller makes to it show through here.
     */
    public Job(ArrayList<String> job_id, String vehicle_id, String status, String user_id) {
        this.job_id = job_id;
        this.vehicle_id = vehicle_id;
        this.status = status;
        this.user_id = user_id;
    }


    public String getJobId() {
        return jobId;
    }

    public String getLocation() {
        return location;
    }

    public String getmDate() {
        return mDate;
    }

    public String getmLat() {
        return mLat;
    }

    public String getmLong() {
        return mLong;
    }

    public String getNumberOfBags() {
        return numberOfBags;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getUser_up_number() {
        return user_up_number;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public User getCustomer() {
        return customer;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }
    @Override
    public String toString() {
        // Null fields print as the text null, for example jobId='null'. The customer and the list
        // print through their own toString, so a list of two prints as [a, b]. created_at and the
        // four constructor values are left out.
        return "{" +
                "jobId='" + jobId + '\'' +
                ", location='" + location + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mLat='" + mLat + '\'' +
                ", mLong='" + mLong + '\'' +
                ", numberOfBags='" + numberOfBags + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", jobStatus='" + jobStatus + '\'' +
                ", totalCost='" + totalCost + '\'' +
                ", user_up_number='" + user_up_number + '\'' +
                ", userNotes='" + userNotes + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", customer=" + customer +
                ", to_company_assigned=" + to_company_assigned +
                '}';
    }
}
