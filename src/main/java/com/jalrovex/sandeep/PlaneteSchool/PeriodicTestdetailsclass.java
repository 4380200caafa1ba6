/*
 * Holds one periodic test result as eight strings that are fixed at construction and exposed
 * through getters. MyListAdapter in PeriodicTestDetails copies these values into a row's text
 * views.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class PeriodicTestdetailsclass {



    private String Date;
    private String Percentile;
    private String Marks;
    private String MaxMarks;
    private String Position;
    private String Highest;
    private String Lowest;
    private String Percentage;


    /**
     * Argument order is date, percentile, marks, max marks, position, highest, lowest, percentage.
     * Every value is stored as text with no numeric parsing or checks.
     */
    public  PeriodicTestdetailsclass(String Date,String Percentile,String Marks,String MaxMarks,String Position,String Highest,String Lowest,String Percentage){
        this.Date=Date;
        this.Percentile=Percentile;
        this.Marks=Marks;
        this.MaxMarks=MaxMarks;
        this.Position=Position;

        this.Highest=Highest;
        this.Lowest=Lowest;
        this.Percentage=Percentage;

    }
    public String getDate() {
        return Date;
    }
    public String getPercentile() {
        return Percentile;
    }
    public String getMarks() {
        return Marks;
    }
    public String getMaxMarks() {
        return MaxMarks;
    }
    public String getPosition() {
        return Position;
    }
    public String getHighest() {
        return Highest;
    }
    public String getLowest() {
        return Lowest;
    }

    public String getPercentage() {
        return Percentage;

    }



}
