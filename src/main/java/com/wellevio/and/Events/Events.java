package com.wellevio.and.Events;

import org.json.JSONObject;

/**
 * Otto event holders posted through GlobalBus. The name tells who sends to whom; the status
 * tells the receivers what the message is about.
 */
public class Events {

    /**
     * Posted by the retry sheet when the user asks to try the request again.
     */
    public static class InternetRetryMessage {
        private int status;

        public InternetRetryMessage() {
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Posted by a service to the open screens, e.g. a new chat notification.
     */
    public static class ServiceActivityMessage {
        private int status;
        private Object msgObj;

        public ServiceActivityMessage() {
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Object getMsgObj() {
            return msgObj;
        }

        public void setMsgObj(Object msgObj) {
            this.msgObj = msgObj;
        }
    }

    /**
     * Posted by an activity to its fragments, e.g. a picked media path or typed text.
     */
    public static class ActivityFragmentMessage {
        private int status;
        private String message;

        public ActivityFragmentMessage() {
        }

        public ActivityFragmentMessage(String message) {
            this.message = message;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Posted by a fragment to its activity, e.g. the answer of a question.
     */
    public static class FragmentActivityMessage {
        private int status;
        private JSONObject msgObj;

        public FragmentActivityMessage() {
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public JSONObject getMsgObj() {
            return msgObj;
        }

        public void setMsgObj(JSONObject msgObj) {
            this.msgObj = msgObj;
        }
    }

    /**
     * Posted by one fragment to the other fragments on screen, e.g. stop or lock a player.
     */
    public static class FragmentFragmentMessage {
        private int status;
        private String message;

        public FragmentFragmentMessage() {
        }

        public FragmentFragmentMessage(String message) {
            this.message = message;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }
    }
}
