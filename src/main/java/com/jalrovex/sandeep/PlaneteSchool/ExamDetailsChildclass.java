/*
 * Holds one subject's name, grade and marks as strings, set in the constructor and exposed only
 * through getters.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class ExamDetailsChildclass {
    private  String SubjectName;
    private  String Grade;
    private  String Marks;

    public ExamDetailsChildclass(String subjectName, String grade, String marks) {
        this.SubjectName = subjectName;
        this.Grade = grade;
        this.Marks = marks;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getGrade() {
        return Grade;
    }

    public String getMarks() {
        return Marks;
    }

}
