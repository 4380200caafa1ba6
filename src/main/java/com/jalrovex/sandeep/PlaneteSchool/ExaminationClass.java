/*
 * Stores an exam's name and weightage as strings, set once in the constructor and read through two
 * getters.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class ExaminationClass {

    private  String ExamName;
    private  String Weightage;
    public ExaminationClass(String ExamName, String Weightage) {
        this.ExamName = ExamName;
        this.Weightage = Weightage;

    }

    public String getExamName() {
        return ExamName;
    }

    public String getWeightage() {
        return Weightage;
    }

}
