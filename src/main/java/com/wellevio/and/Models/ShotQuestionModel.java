/*
 * Holds one question and its answer as string values plus two boolean flags, and lets that state
 * cross Android component boundaries as a Parcelable. An instance made with the no-argument
 * constructor is filled through setters. writeToParcel flattens the string fields into a Parcel in
 * a fixed order, and CREATOR rebuilds a copy through the Parcel constructor, which reads them back
 * in that same order. Those two orders are the only link between writer and reader, so they must
 * stay aligned field for field.
 */
package com.wellevio.and.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each field is a mutable value with a getter and a setter. No setter checks or converts its
 * argument, so any string, including null or an empty one, is stored exactly as given.
 */
public class ShotQuestionModel implements Parcelable{
    /**
     * Every String field from here on stays null until a setter or the Parcel constructor assigns
     * it.
     */
    private String quesId;
    private String quesType;
    private String question;
    private String quesLink;
    private String questionTime;
    private String answerType;
    private String answer;
    private String answerText;
    private String answerMethod;
    private String answerCode;
    private String range;
    private String width;
    private String height;
    /**
     * Both flags start false and change only through setIsAnswerDone and setUpload.
     */
    private boolean isAnswerDone;
    private boolean isUpload;
    /**
     * Several fields are declared on each of these lines, but each still has its own getter and
     * setter below and its own slot in the parcel order.
     */
    private String qno,answer_method_code,quesCode,question_type_code;
    private String answerTime,answerData,questionData,question_time_code;
    private String questionVisibleTime,answerVisibleTime,instructionVisibleTime;
    private String instructionText,questionText;
    /**
     * These two are the last entries in the parcel order. A field appended after them must also go
     * last in both writeToParcel and the Parcel constructor, or every value read after the
     * mismatch lands in the wrong field.
     */
    private String user_answer,question_loop_count;

    public String getQuestion_loop_count() {
        return question_loop_count;
    }

    public void setQuestion_loop_count(String question_loop_count) {
        this.question_loop_count = question_loop_count;
    }

    public String getUser_answer() {
        return user_answer;
    }

    public void setUser_answer(String user_answer) {
        this.user_answer = user_answer;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    public String getQuestionVisibleTime() {
        return questionVisibleTime;
    }

    public void setQuestionVisibleTime(String questionVisibleTime) {
        this.questionVisibleTime = questionVisibleTime;
    }

    public String getAnswerVisibleTime() {
        return answerVisibleTime;
    }

    public void setAnswerVisibleTime(String answerVisibleTime) {
        this.answerVisibleTime = answerVisibleTime;
    }

    public String getInstructionVisibleTime() {
        return instructionVisibleTime;
    }

    public void setInstructionVisibleTime(String instructionVisibleTime) {
        this.instructionVisibleTime = instructionVisibleTime;
    }

    public String getQuestion_time_code() {
        return question_time_code;
    }

    public void setQuestion_time_code(String question_time_code) {
        this.question_time_code = question_time_code;
    }

    public String getQuestionData() {
        return questionData;
    }

    public void setQuestionData(String questionData) {
        this.questionData = questionData;
    }

    public String getAnswerData() {
        return answerData;
    }

    public void setAnswerData(String answerData) {
        this.answerData = answerData;
    }

    /**
     * Writes 28 strings in a fixed sequence and does not consult flags. Parcel.writeString accepts
     * null, so an unset field travels as null and comes back as null. On the reading side only a
     * value's position identifies its field. Inserting, removing or reordering a line here without
     * the same change in the Parcel constructor shifts every later value; for example, swapping
     * the first two writes would put the quesType value into quesId after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(quesId);
        dest.writeString(quesType);
        dest.writeString(question);
        dest.writeString(quesLink);
        dest.writeString(questionTime);
        dest.writeString(answerType);
        dest.writeString(answer);
        dest.writeString(answerText);
        dest.writeString(answerMethod);
        dest.writeString(answerCode);
        dest.writeString(range);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(qno);
        dest.writeString(answer_method_code);
        dest.writeString(quesCode);
        dest.writeString(question_type_code);
        dest.writeString(answerTime);
        dest.writeString(answerData);
        dest.writeString(questionData);
        dest.writeString(question_time_code);
        dest.writeString(questionVisibleTime);
        dest.writeString(answerVisibleTime);
        dest.writeString(instructionVisibleTime);
        dest.writeString(instructionText);
        dest.writeString(questionText);
        dest.writeString(user_answer);
        dest.writeString(question_loop_count);
    }

    /**
     * Android finds this static field by its name CREATOR to unparcel the class. createFromParcel
     * delegates to the Parcel constructor, and newArray returns a typed array of the requested
     * size with every slot null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ShotQuestionModel createFromParcel(Parcel in) {
            return new ShotQuestionModel(in);
        }

        public ShotQuestionModel[] newArray(int size) {
            return new ShotQuestionModel[size];
        }
    };

    /**
     * Leaves every String null and both flags false, so all values then come from the setters.
     */
    public ShotQuestionModel() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them, because each readString
     * call returns the next string in sequence. This list must therefore mirror that method line
     * for line.
     */
    public ShotQuestionModel(Parcel in) {
        quesId = in.readString();
        quesType = in.readString();
        question = in.readString();
        quesLink = in.readString();
        questionTime = in.readString();
        answerType = in.readString();
        answer = in.readString();
        answerText = in.readString();
        answerMethod = in.readString();
        answerCode = in.readString();
        range = in.readString();
        width = in.readString();
        height = in.readString();
        qno = in.readString();
        answer_method_code = in.readString();
        quesCode = in.readString();
        question_type_code = in.readString();
        answerTime = in.readString();
        answerData = in.readString();
        questionData = in.readString();
        question_time_code = in.readString();
        questionVisibleTime = in.readString();
        answerVisibleTime = in.readString();
        instructionVisibleTime = in.readString();
        instructionText = in.readString();
        questionText = in.readString();
        user_answer = in.readString();
        question_loop_count = in.readString();
    }

    public String getQuestion_type_code() {
        return question_type_code;
    }

    public void setQuestion_type_code(String question_type_code) {
        this.question_type_code = question_type_code;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the special content this bitmask
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a single-line debug string by concatenation, which prints any null field as the text
     * null inside the quotes. The two flags appear unquoted as true or false.
     */
    @Override
    public String toString() {
        return "ShotQuestionModel{" +
                "quesId='" + quesId + '\'' +
                ", quesType='" + quesType + '\'' +
                ", question='" + question + '\'' +
                ", quesLink='" + quesLink + '\'' +
                ", questionTime='" + questionTime + '\'' +
                ", answerType='" + answerType + '\'' +
                ", answer='" + answer + '\'' +
                ", answerText='" + answerText + '\'' +
                ", answerMethod='" + answerMethod + '\'' +
                ", answerCode='" + answerCode + '\'' +
                ", range='" + range + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", isAnswerDone=" + isAnswerDone +
                ", isUpload=" + isUpload +
                ", qno='" + qno + '\'' +
                ", answer_method_code='" + answer_method_code + '\'' +
                ", quesCode='" + quesCode + '\'' +
                ", question_type_code='" + question_type_code + '\'' +
                ", question_time_code='" + question_time_code + '\'' +
                ", answerTime='" + answerTime + '\'' +
                ", answerData='" + answerData + '\'' +
                ", questionData='" + questionData + '\'' +
                ", questionVisibleTime='" + questionVisibleTime + '\'' +
                ", answerVisibleTime='" + answerVisibleTime + '\'' +
                ", instructionText='" + instructionText + '\'' +
                ", instructionVisibleTime='" + instructionVisibleTime + '\'' +
                ", questionText='" + questionText + '\'' +
                '}';
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getQuesCode() {
        return quesCode;
    }

    public void setQuesCode(String quesCode) {
        this.quesCode = quesCode;
    }

    public String getQno() {
        return qno;
    }

    public void setQno(String qno) {
        this.qno = qno;
    }

    public String getAnswer_method_code() {
        return answer_method_code;
    }

    public void setAnswer_method_code(String answer_method_code) {
        this.answer_method_code = answer_method_code;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public String getQuesLink() {
        return quesLink;
    }

    public void setQuesLink(String quesLink) {
        this.quesLink = quesLink;
    }

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getQuesType() {
        return quesType;
    }

    public void setQuesType(String quesType) {
        this.quesType = quesType;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionTime() {
        return questionTime;
    }

    public void setQuestionTime(String questionTime) {
        this.questionTime = questionTime;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerMethod() {
        return answerMethod;
    }

    public void setAnswerMethod(String answerMethod) {
        this.answerMethod = answerMethod;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public boolean isAnswerDone() {
        return isAnswerDone;
    }

    /**
     * The name is setIsAnswerDone, not setAnswerDone. This method and setUpload are the only
     * writes to the two flags.
     */
    public void setIsAnswerDone(boolean answerDone) {
        isAnswerDone = answerDone;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }
}
