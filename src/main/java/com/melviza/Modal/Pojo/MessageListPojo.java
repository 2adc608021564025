/*
 * Holds one message: its push key, sender, text and time. It has an empty constructor for
 * Firebase's mapping and a full one for building a new message.
 */
package com.melviza.Modal.Pojo;

/**
 * A chat message under Messages/<chat id>/<push key> in Firebase; messageTime is
 * "dd/MM/yy hh:mm:ss a".
 */
public class MessageListPojo {

    private String pushKey;
    private String senderId;
    private String message;
    private String messageTime;

    /**
     * Needed by Firebase to create the object before filling its fields.
     */
    public MessageListPojo() {
    }

    public MessageListPojo(String pushKey, String senderId, String message, String messageTime) {
        this.pushKey = pushKey;
        this.senderId = senderId;
        this.message = message;
        this.messageTime = messageTime;
    }

    public String getPushKey() {
        return pushKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageTime() {
        return messageTime;
    }
}
