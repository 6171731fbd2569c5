package com.gardelin.model;

import java.io.Serializable;

/**
 * Message of the notice list; travels in an Intent as "notice".
 */
public class Notice implements Serializable {

    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean implements Serializable {

        private String content;

        public String getContent() {
            return content;
        }

    }

}
