/*
 * Holds one notification as eight strings, built either from a JSON object or from a cached table
 * row, and read by the list adapters and click handlers through its getters.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class NotificationClass {
    private String id;
    private String Date;
    private String Type;
    private String Url;
    private String Description;
    private String Filename;
    private String CreationDate;
    private String Heading;

    /**
     * Arguments come in the order id, date, type, url, description, file name, creation date,
     * heading. This is the table's column order, so cursor columns 0 to 7 map straight onto these
     * arguments.
     */
    public NotificationClass(String id,String Date ,String Type,String Url,String Description,String Filename,String CreationDate,String Heading) {
        this.id = id;
        this.Date = Date;
        this.Type = Type;
        this.Date = Date;
        this.Url = Url;
        this.Description=Description;
        this.Filename=Filename;
        this.CreationDate=CreationDate;
        this.Heading=Heading;

    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return Date;
    }

    public String getType() {
        return Type;
    }

    public String getUrl() {
        return Url;
    }

    public String getDescription() {
        return Description;
    }

    public String getFilename() {
        return Filename;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public String getHeading() {
        return Heading;
    }
}
