/*
 * Read-only holder for one message with eight string fields. Messages builds it either from a web
 * service JSON object or from a studentmessages table row, and its list adapters read it through
 * the getters.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class Messageclass {
    private String id;
    private String Date;
    private String Type;
    private String Url;
    private String Description;
    private String Filename;
    private String CreationDate;
    private String Heading;


    /**
     * The parameter order matches the column order of the studentmessages table, which BindData
     * relies on when it reads columns 0 to 7 by index.
     */
    public Messageclass
            (String id, String date, String type, String url, String description,
             String filename, String creationDate, String heading) {
        this.id = id;
        Date = date;
        Type = type;
        Date = date;
        Url = url;
        Description = description;
        Filename = filename;
        CreationDate = creationDate;

        Heading = heading;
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
