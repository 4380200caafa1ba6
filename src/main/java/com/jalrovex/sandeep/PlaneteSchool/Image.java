/*
 * Holds one image's name, three size URLs and a timestamp as plain strings, each null until set.
 * Being Serializable lets it travel inside an Intent or a Bundle.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import java.io.Serializable;

public class Image implements Serializable {
    private String name;
    private String small, medium, large;
    private String timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
