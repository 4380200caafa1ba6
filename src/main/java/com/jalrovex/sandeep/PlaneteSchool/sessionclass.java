/*
 * Holds one session entry with session, id, name and class values. They are set in the constructor
 * and read back through getters, and nothing here changes them afterwards.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class sessionclass {
    private String Session;
    private String Id;
    private String Name;
    private String studentClass;

    public sessionclass(String Session, String Id, String Name, String studentClass) {
        this.Session = Session;
        this.Id = Id;
        this.Name = Name;
        this.studentClass = studentClass;
    }

    public String getSession() {
        return Session;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getstudentClass() {
        return studentClass;
    }
}
