/*
 * Holds one verification record as four strings: an image, a verification id, a verification name
 * and a status. Each starts null and changes only through its setter, and no value is checked or
 * converted.
 */
package com.wellevio.and.Models;

public class FormVerifyModel {
    private String image, verificationid, verificationname, status;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVerificationid() {
        return verificationid;
    }

    public void setVerificationid(String verificationid) {
        this.verificationid = verificationid;
    }

    public String getVerificationname() {
        return verificationname;
    }

    public void setVerificationname(String verificationname) {
        this.verificationname = verificationname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
