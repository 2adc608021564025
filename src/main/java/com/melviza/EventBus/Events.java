package com.melviza.EventBus;

import com.melviza.Modal.Pojo.UserMedia;

import java.util.HashMap;

/**
 * Events posted on GlobalBus between screens.
 */
public class Events {

    /**
     * From the user profile to Discover: true when the profile's user was made a favourite.
     */
    public static class ActivityToFragment {
        private boolean status;

        public ActivityToFragment(boolean status) {
            this.status = status;
        }

        public boolean getStatus() {
            return status;
        }
    }

    /**
     * From a conversation to the chat list: "remove" is "yes" when the friend "id" was blocked,
     * "no" when unblocked.
     */
    public static class RemoveAndAddBlockUser {
        private HashMap<String, String> eventBusData;

        /**
         * The caller's map is held, not copied; changing it after posting changes what subscribers
         * read. Keys: "id" and "remove".
         */
        public RemoveAndAddBlockUser(HashMap<String, String> eventBusData) {
            this.eventBusData = eventBusData;
        }

        public HashMap<String, String> getEventBusData() {
            return eventBusData;
        }
    }

    /**
     * From the video upload to the profile editor: the uploaded video.
     */
    public static class ActivityToActivityData {
        private UserMedia media;

        public ActivityToActivityData(UserMedia media) {
            // Held as is: the receiver gets the same object that was posted.
            this.media = media;
        }

        public UserMedia getMedia() {
            return media;
        }
    }
}
