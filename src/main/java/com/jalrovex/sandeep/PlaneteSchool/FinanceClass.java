/*
 * Read-only record of one fee payment as display text: the submission date, the amount (already
 * prefixed by Finance) and the payment id used to fetch its breakdown.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class FinanceClass {
    private String FeesDate;
    private String AmountPaid;
    private String id;

    public FinanceClass(String FeesDate,String AmountPaid,String id)
    {
        this.FeesDate=FeesDate;
        this.AmountPaid=AmountPaid;
        this.id=id;
    }
    public String getFeesDate()
    {
        return FeesDate;
    }
    public String getAmountPaid()
    {
        return AmountPaid;
    }
    public String getId()
    {
        return id;
    }
}
