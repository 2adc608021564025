package com.melviza.Modal.Pojo;

import java.util.List;

/**
 * Reply of the user list calls (nearby, favourites, super likes, friends, blocked users).
 */
public class AllUserResponse {

    private boolean status;
    private String message;
    /**
     * Base that each listed user's UserMedia paths are appended to; the adapters take it as a
     * separate argument.
     */
    private String url;
    private List<UserDetailData> data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public List<UserDetailData> getData() {
        return data;
    }
}
