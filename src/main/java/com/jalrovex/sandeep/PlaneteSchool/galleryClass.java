/*
 * Holds one gallery event: its upload date, heading and gallery id. All three are set in the
 * constructor and are only read through getters afterwards.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class galleryClass {
    private String uploadedDate;
    private String eventheading;
    private String galleryid;

    public galleryClass(String uploadedDate, String eventheading, String galleryid) {
        this.uploadedDate = uploadedDate;
        this.eventheading = eventheading;
        this.galleryid = galleryid;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public String getEventheading() {
        return eventheading;
    }

    public String getGalleryid() {
        return galleryid;
    }
}
