/*
 * Holds one option of a single-choice question: its label, its id and whether it is checked, which
 * defaults to false.
 */
package com.wellevio.and.Shots.Models;

public class ObjectiveTypeModel {

    private String objectiveTypeAnswer;
    private String objectiveTypeAnswerId;
    /**
     * False by default, so an option stays unchecked when no saved answer is compared against it.
     */
    private boolean isChecked = false;

    public String getObjectiveTypeAnswer() {
        return objectiveTypeAnswer;
    }

    public void setObjectiveTypeAnswer(String objectiveTypeAnswer) {
        this.objectiveTypeAnswer = objectiveTypeAnswer;
    }

    public String getObjectiveTypeAnswerId() {
        return objectiveTypeAnswerId;
    }

    public void setObjectiveTypeAnswerId(String objectiveTypeAnswerId) {
        this.objectiveTypeAnswerId = objectiveTypeAnswerId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
