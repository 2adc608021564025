package com.melviza.Modal.Pojo;

/**
 * Reply of upload_media: the stored photo or video.
 */
public class UploadMediaResponse {

    private boolean status;
    /**
     * Same type as the entries of UserDetailData's user_media list.
     */
    private UserMedia media;

    public UserMedia getMedia() {
        return media;
    }
}
