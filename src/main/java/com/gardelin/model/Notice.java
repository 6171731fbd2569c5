/*
 * Holds a notice's message and creation time. MessageBean must also be Serializable, or putting a
 * Notice into an Intent fails.
 */
package com.gardelin.model;

import java.io.Serializable;

/**
 * Message of the notice list; travels in an Intent as "notice".
 */
public class Notice implements Serializable {

    private MessageBean message;

    private String created_at;

    public MessageBean getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * Title and body of the notice; both are read only, and set by deserialization.
     */
    public static class MessageBean implements Serializable {

        private String title;

        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

    }

}
