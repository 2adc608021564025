/*
 * A Serializable record, so it can be carried in a Bundle between screens. It is built only
 * through its full constructor and has no setters, so its values stay fixed once created.
 */
package com.melviza.Modal.Pojo;

import java.io.Serializable;

/**
 * The chat partner of a conversation, with the id of the chat between the two users.
 */
public class MyUserListPojo implements Serializable {

    private String userName;
    private String userImage;
    private String userId;
    private String deviceToken;
    private String age;
    private String chatId;
    private String lat;
    private String lng;
    private String gender;

    /**
     * The argument order differs from ChatListPojo's (name before id, chatId after age), and all
     * arguments are Strings, so copying between the two must map each value by name.
     */
    public MyUserListPojo(String userName, String userImage, String userId, String deviceToken, String age,
                          String chatId, String lat, String lng, String gender) {
        this.userName = userName;
        this.userImage = userImage;
        this.userId = userId;
        this.deviceToken = deviceToken;
        this.age = age;
        this.chatId = chatId;
        this.lat = lat;
        this.lng = lng;
        this.gender = gender;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceToken() {
        return deviceToken;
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
