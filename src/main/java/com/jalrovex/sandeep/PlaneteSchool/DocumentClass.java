/*
 * Holds one document entry: a date, a description, an attached-file value and a file name. Each is
 * set once by the constructor and read back only through getters, since no setters exist.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class DocumentClass {

    private String DocumentDate;
    private String DocumentDescription;
    private String AttachedFile;
    private String fileName;

    /**
     * Arguments are stored in the order given, so callers must pass date, description, attached
     * file, then file name.
     */
    public DocumentClass(String DocumentDate,String DocumentDescription,String AttachedFile,String fileName) {
        this.DocumentDate = DocumentDate;
        this.DocumentDescription = DocumentDescription;
        this.AttachedFile = AttachedFile;
        this.fileName = fileName;
    }
    public String getDocumentDate() {
        return DocumentDate;
    }
    public String getDocumentDescription() {
        return DocumentDescription;
    }
    public String getAttachedFile() {
        return AttachedFile;
    }
    public String getfilename() {
        return fileName;
    }
}
