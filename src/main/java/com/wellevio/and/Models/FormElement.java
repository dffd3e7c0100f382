/*
 * Describes one field of a dynamic form: its id, heading, type, data type, date-time format,
 * validation, min and max range, editability, current value, options, and image upload or capture
 * settings with a local image path. The no-argument constructor gives the descriptive strings a
 * non-null empty default. Setters then fill whatever the form needs, and toString prints all
 * fields for inspection. No method validates, parses or cross-checks values; for example, the
 * ranges stay strings and nothing ensures min is below max.
 */
package com.wellevio.and.Models;

public class FormElement {
    private String elementId ,elementHeading,elementType,elementDataType,elementDateTimeFormate,
            elementValidation;
    /**
     * Ranges are stored as strings, so "10" and "2" compare as text unless a caller parses them;
     * both default to "".
     */
    private String elementMinRange, elementMaxRange;
    private boolean elementEditable;
    private String elementValue;
    /**
     * Initialised to "" here and again in the constructor, so it is non-null unless a caller sets
     * null.
     */
    private String elementOptions = "";
    /**
     * Upload and capture are separate flags, both false by default, and nothing here stops both
     * being true at once.
     */
    private boolean isImageUpload;
    private boolean isImageCapture;
    private String localImagePath= "";

    /**
     * Sets ten string fields to "" but leaves elementValue null and the three booleans false, so
     * code reading the value of a fresh element must handle null.
     */
    public FormElement() {
        this.elementDataType = "";
        this.elementType = "";
        this.elementHeading = "";
        this.elementId = "";
        this.elementMaxRange = "";
        this.elementMinRange = "";
        this.elementValidation = "";
        this.localImagePath = "";
        this.elementDateTimeFormate = "";
        this.elementOptions = "";
    }

    @Override
    public String toString() {
        return "FormElement{" +
                "elementId='" + elementId + '\'' +
                ", elementHeading='" + elementHeading + '\'' +
                ", elementType='" + elementType + '\'' +
                ", elementDateTimeFormate='" + elementDateTimeFormate + '\'' +
                ", elementDataType='" + elementDataType + '\'' +
                ", elementValidation='" + elementValidation + '\'' +
                ", elementMinRange='" + elementMinRange + '\'' +
                ", elementMaxRange='" + elementMaxRange + '\'' +
                ", elementEditable=" + elementEditable +
                ", elementValue='" + elementValue + '\'' +
                ", elementOptions='" + elementOptions + '\'' +
                ", isImageUpload=" + isImageUpload +
                ", isImageCapture=" + isImageCapture +
                ", localImagePath='" + localImagePath + '\'' +
                '}';
    }

    public boolean isImageUpload() {
        return isImageUpload;
    }

    public void setImageUpload(boolean imageUpload) {
        isImageUpload = imageUpload;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getElementHeading() {
        return elementHeading;
    }

    public void setElementHeading(String elementHeading) {
        this.elementHeading = elementHeading;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getElementDataType() {
        return elementDataType;
    }

    public void setElementDataType(String elementDataType) {
        this.elementDataType = elementDataType;
    }

    public String getElementValidation() {
        return elementValidation;
    }

    public void setElementValidation(String elementValidation) {
        this.elementValidation = elementValidation;
    }

    public String getElementMinRange() {
        return elementMinRange;
    }

    public void setElementMinRange(String elementMinRange) {
        this.elementMinRange = elementMinRange;
    }

    public String getElementMaxRange() {
        return elementMaxRange;
    }

    public void setElementMaxRange(String elementMaxRange) {
        this.elementMaxRange = elementMaxRange;
    }

    public boolean isElementEditable() {
        return elementEditable;
    }

    public void setElementEditable(boolean elementEditable) {
        this.elementEditable = elementEditable;
    }

    public String getElementValue() {
        return elementValue;
    }

    public void setElementValue(String elementValue) {
        this.elementValue = elementValue;
    }

    public String getElementOptions() {
        return elementOptions;
    }

    public void setElementOptions(String elementOptions) {
        this.elementOptions = elementOptions;
    }

    public String getElementDateTimeFormate() {
        return elementDateTimeFormate;
    }

    public void setElementDateTimeFormate(String elementDateTimeFormate) {
        this.elementDateTimeFormate = elementDateTimeFormate;
    }

    public boolean isImageCapture() {
        return isImageCapture;
    }

    public void setImageCapture(boolean imageCapture) {
        isImageCapture = imageCapture;
    }
}
