/*
 * Read-only pair of a fee category name and its amount, forming one row of a payment's breakdown.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class FinanceDetailsClass {

    private String Category;
    private String AmountPaid;

    public FinanceDetailsClass(String Category,String AmountPaid)
    {
        this.Category=Category;
        this.AmountPaid=AmountPaid;
    }
    public String getCategory()
    {
        return Category;
    }
    public String getAmountPaid()
    {
        return AmountPaid;
    }

}
