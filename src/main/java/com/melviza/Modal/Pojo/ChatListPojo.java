/*
 * A Serializable record for one chat-list entry, built either through the empty constructor, which
 * Firebase's object mapping needs, or through the full constructor. Every field is a String,
 * including the unread count, the blocked flag and the coordinates, so readers compare text such
 * as "0" or "true".
 */
package com.melviza.Modal.Pojo;

import java.io.Serializable;

/**
 * A chat partner under My_Chats/<owner id>/<chat id> in Firebase: who the partner is, the last
 * message with its time ("dd/MM/yy hh:mm:ss a"), the owner's unread count and whether the owner
 * blocked the partner ("true"/"false").
 */
public class ChatListPojo implements Serializable {

    private String userId;
    private String userName;
    private String userImage;
    private String lastMessage;
    /**
     * Kept as text: MyChatListAdapter hides the badge for null or "0" and shows any other value as
     * is.
     */
    private String unreadCount;
    private String deviceToken;
    private String blocked;
    private String typing;
    private String messageTime;
    private String chatId;
    private String lat;
    private String lng;
    private String age;
    private String gender;

    /**
     * Lets Firebase create the object before it fills the fields from the stored values.
     */
    public ChatListPojo() {
    }

    /**
     * All fourteen arguments are Strings, so the compiler cannot catch a swapped pair; keep
     * callers in this exact order.
     */
    public ChatListPojo(String userId, String userName, String userImage, String lastMessage, String unreadCount,
                        String deviceToken, String blocked, String typing, String messageTime, String chatId,
                        String lat, String lng, String age, String gender) {
        this.userId = userId;
        this.userName = userName;
        this.userImage = userImage;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
        this.deviceToken = deviceToken;
        this.blocked = blocked;
        this.typing = typing;
        this.messageTime = messageTime;
        this.chatId = chatId;
        this.lat = lat;
        this.lng = lng;
        this.age = age;
        this.gender = gender;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Only the name and the image have setters, so the partner's display data can be refreshed
     * while the rest stays fixed.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getBlocked() {
        return blocked;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }
}
