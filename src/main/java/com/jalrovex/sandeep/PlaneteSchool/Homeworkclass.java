/*
 * Holds one homework entry as five strings, set once in the constructor and read through getters,
 * with no setters.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class Homeworkclass {
private String HomeworkDate;
private String HomeworkDescription;
private String AttachedFile;
private String heading;
private String fileName;
/**
 * The argument order is the one used by both Homework loading paths and by the cached table's
 * columns.
 */
public Homeworkclass(String HomeworkDate,String HomeworkDescription, String AttachedFile,String heading,String fileName)
{
	this.HomeworkDate=HomeworkDate;
	this.HomeworkDescription=HomeworkDescription;
	this.AttachedFile=AttachedFile;
	this.heading=heading;
	this.fileName=fileName;
}

public String getHomeworkDate() {
	return HomeworkDate;
}

public String getHomeworkDescription() {
	return HomeworkDescription;
}

public String getAttachedFile() {
	return AttachedFile;
}
public String getHeading() {
	return heading;
}
public String getfilename()
{
	return fileName;
}
}
