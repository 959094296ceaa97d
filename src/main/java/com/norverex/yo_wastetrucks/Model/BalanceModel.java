/*
 * Mutable holder for three balance figures, set together by the constructor and changed one by one
 * through setters.
 */
package com.norverex.yo_wastetrucks.Model;

public class BalanceModel {
    /**
     * Amounts are kept as text and never parsed here, so any format passes and callers must
     * convert before doing arithmetic.
     */
    private String actual_balance;
    private String total_balance;
    private String balance_in_debt;

    public BalanceModel(String actual_balance, String total_balance, String balance_in_debt) {
        this.actual_balance = actual_balance;
        this.total_balance = total_balance;
        this.balance_in_debt = balance_in_debt;
    }

    public String getActual_balance() {
        return actual_balance;
    }

    public void setActual_balance(String actual_balance) {
        this.actual_balance = actual_balance;
    }

    public String getTotal_balance() {
        return total_balance;
    }

    public void setTotal_balance(String total_balance) {
        this.total_balance = total_balance;
    }

    public String getBalance_in_debt() {
        return balance_in_debt;
    }

    public void setBalance_in_debt(String balance_in_debt) {
        this.balance_in_debt = balance_in_debt;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as 'null'.
        return "BalanceModel{" +
                "actual_balance='" + actual_balance + '\'' +
                ", total_balance='" + total_balance + '\'' +
                ", balance_in_debt='" + balance_in_debt + '\'' +
                '}';
    }
}
