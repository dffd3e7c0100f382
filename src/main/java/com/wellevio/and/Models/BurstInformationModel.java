package com.wellevio.and.Models;

/**
 * One row of the BurstInformation list. profileImage and linkimage are drawable resource ids,
 * not URLs. Nothing fills this model yet, so all strings are null and both ids 0.
 */
public class BurstInformationModel {

    private String link, profileName, linkInformation, linktitle, time;
    private int profileImage, linkimage;

    public String getLink() {
        return link;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getLinkInformation() {
        return linkInformation;
    }

    public String getLinktitle() {
        return linktitle;
    }

    public String getTime() {
        return time;
    }

    public int getProfileImage() {
        return profileImage;
    }

    public int getLinkimage() {
        return linkimage;
    }
}
