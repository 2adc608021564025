package com.melviza.Modal.Pojo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Reply of login, sign-up and user detail; the signed-in user's copy is kept by PreferenceServices.
 */
public class UserModal implements Serializable {

    private boolean status;
    /**
     * Read from "access_token"; the SerializedName must keep matching the reply.
     */
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Base for the media paths inside data.
     */
    private String url;
    private UserDetailData data;

    public boolean getStatus() {
        return status;
    }

    /**
     * Changes only this copy.
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUrl() {
        return url;
    }

    public UserDetailData getData() {
        return data;
    }
}
