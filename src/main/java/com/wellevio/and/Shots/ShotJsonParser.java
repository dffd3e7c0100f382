/*
 * Turns the question array from the server reply into ShotQuestionModel objects and appends them
 * to a list the caller supplies, which ShotActivity then steps through in order. Each array
 * element is read key by key with optString and copied into a new model.
 */
package com.wellevio.and.Shots;

import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Webservices.WebKeys;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShotJsonParser {

    /**
     * Appends to shotList without clearing it and returns that same list; ShotActivity passes its
     * own quesList and ignores the return value.
     */
    public static List<ShotQuestionModel> makeShotList(String result, List<ShotQuestionModel> shotList) {
        try {
            // If result is not a JSON array, or an element is not an object, the exception is
            // logged and the list keeps whatever models were added before the failure.
            JSONArray jsonArray = new JSONArray(result);
            // An empty array adds nothing and returns the list unchanged.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject oplObj = jsonArray.getJSONObject(i);

                    // optString gives an empty string for an absent key, so a field the server
                    // omits becomes "" in the model instead of raising an error.
                    String QuesId = oplObj.optString(WebKeys.id);
                    String QuesNo = oplObj.optString(WebKeys.qno);
                    String QuesCode = oplObj.optString(WebKeys.question_code);
                    String QuesType = oplObj.optString(WebKeys.question_type);
                    String QuesData = oplObj.optString(WebKeys.question_data);
                    String QuesTypeCode = oplObj.optString(WebKeys.question_type_code);
                    String QuesTimeCode = oplObj.optString(WebKeys.question_time_code);
                    String QuesVisibleTime = oplObj.optString(WebKeys.question_visible_time);
                    String AnsnVisibleTime = oplObj.optString(WebKeys.answer_visible_time);
                    String InstrVisibleTime = oplObj.optString(WebKeys.instruction_visible_time);
                    String InstructionText = oplObj.optString(WebKeys.instruction_text);
                    String QuestionText = oplObj.optString(WebKeys.question_text);
                    String QuesLink = oplObj.optString(WebKeys.question_link);
                    String AnswerType = oplObj.optString(WebKeys.answer_type);
                    String QuestionTime = oplObj.optString(WebKeys.question_time);
                    String AnswerText = oplObj.optString(WebKeys.answer_text);
                    String answer_code = oplObj.optString(WebKeys.answer_code);
                    String AnswerMethod = oplObj.optString(WebKeys.answer_method);
                    String AnswerMethodCode = oplObj.optString(WebKeys.answer_method_code);
                    String Range = oplObj.optString(WebKeys.range);
                    String Width = oplObj.optString(WebKeys.width);
                    String Height = oplObj.optString(WebKeys.height);
                    String Answer = oplObj.optString(WebKeys.answer_data);

                    String QueLoopCount = oplObj.optString(WebKeys.question_loop_count);

                    ShotQuestionModel model = new ShotQuestionModel();
                    model.setQuesId(QuesId);
                    model.setQno(QuesNo);
                    model.setQuesCode(QuesCode);
                    model.setQuesType(QuesType);
                    model.setQuestion_type_code(QuesTypeCode);
                    model.setQuestion_time_code(QuesTimeCode);
                    model.setQuestionVisibleTime(QuesVisibleTime);
                    model.setAnswerVisibleTime(AnsnVisibleTime);
                    model.setInstructionVisibleTime(InstrVisibleTime);
                    model.setInstructionText(InstructionText);
                    // question_text fills both the question and the question-text fields of the
                    // model.
                    model.setQuestion(QuestionText);
                    model.setQuestionText(QuestionText);
                    model.setAnswerType(AnswerType);

                    model.setQuestionTime(QuestionTime);
                    model.setAnswerText(AnswerText);
                    model.setAnswerCode(answer_code);
                    model.setQuesLink(QuesLink);
                    model.setAnswerMethod(AnswerMethod);
                    model.setAnswer_method_code(AnswerMethodCode);
                    model.setRange(Range);
                    model.setWidth(Width);
                    model.setHeight(Height);
                    model.setAnswerData(Answer);
                    model.setQuestionData(QuesData);
                    model.setQuestion_loop_count(QueLoopCount);

                    // Models are added in array order, which is the order ShotActivity shows them.
                    shotList.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shotList;

    }
}
