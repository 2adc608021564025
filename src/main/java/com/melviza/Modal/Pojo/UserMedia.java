package com.melviza.Modal.Pojo;

import java.io.Serializable;

/**
 * A photo or video of a user: media is a path under the reply's url, type "1" is a video, and
 * defult "1" marks the profile picture.
 */
public class UserMedia implements Serializable {

    private Integer id;
    private String media;
    /**
     * Text: compare with "1", not the number 1.
     */
    private String type;
    /**
     * Field names are the JSON keys; renaming one, defult included, leaves it null after parsing.
     */
    private String defult;

    public Integer getId() {
        return id;
    }

    public String getMedia() {
        return media;
    }

    public String getType() {
        return type;
    }

    public String getDefult() {
        return defult;
    }

    public void setDefult(String defult) {
        this.defult = defult;
    }
}
