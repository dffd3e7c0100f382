package com.wellevio.and.Shots.Models;

/**
 * One option of a drop-down slot inside a question text. The id is the option's answer_id ("0" for
 * the "Select" placeholder), and the text is its label.
 */
public class DropDownQuestionModel {

    private String answerId;
    private String answerText;

    public DropDownQuestionModel() {
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    @Override
    public String toString() {
        return answerText;
    }
}
