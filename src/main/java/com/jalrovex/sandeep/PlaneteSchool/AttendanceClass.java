/*
 * Holds one row of the absent-date list: a date text and a day text, set in the constructor and
 * only read afterwards.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class AttendanceClass {
    private String Absentdates;
    private String AbsentDay;
    public AttendanceClass(String Absentdates,String AbsentDay){
        this.Absentdates=Absentdates;
        this.AbsentDay=AbsentDay;
    }
    public String getAbsentdates() {
        return Absentdates;
    }

    public String getAbsentDay() {
        return AbsentDay;
    }

}
