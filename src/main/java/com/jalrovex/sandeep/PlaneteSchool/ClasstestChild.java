/*
 * Holds one subject's name and id; Classtest fills these from the service or cache and forwards
 * both to the details screen.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class ClasstestChild {
    private String Subject;
    private String Subjectid;

    public ClasstestChild(String Subject, String Subjectid) {
        this.Subject = Subject;
        this.Subjectid = Subjectid;
    }
    public String getSubject() {
        return Subject;
    }
    public String getSubjectid() {
        return Subjectid;
    }
}
