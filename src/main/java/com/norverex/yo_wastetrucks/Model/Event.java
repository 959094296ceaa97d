/*
 * Serializable holder of public string fields for payment, transaction, waste, date range and job
 * details, each read and written directly.
 */
package com.norverex.yo_wastetrucks.Model;

import java.io.Serializable;

public class Event implements Serializable {

    public String paymentMethod;
    public String transactionType;
    public String wasteType;
    public String startDate;
    public String endDate;
    public String transactionStatus;
    public String jobType;
    public String jobStatus;

}
