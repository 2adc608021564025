/*
 * Holds the relative endpoint paths of the app's REST backend as shared static strings, which
 * request-building code reads by name. Each path has no host and no leading slash. The fields are
 * not final, so any code can reassign them while the app runs.
 */
package com.melviza.Utils;

public class ApiUrls {

    public static String login = "api/auth/login";
    public static String editProfileDetails = "api/auth/edit_profile";
    public static String webPages = "api/auth/page";
    public static String makeProfilePic = "api/auth/make_avatar";
    public static String deleteImage = "api/auth/delete_image";
    public static String hideNowAndNotification = "api/auth/update_hide_notifications";
    public static String reportUser = "api/auth/report_user";
    public static String allMeta = "api/auth/meta";
    public static String blockAndUnblockUser = "api/auth/block_user";
    public static String contactUs = "api/auth/contact_us";
    public static String logOutUser = "api/auth/logout";
    public static String deleteAccount = "api/auth/delete_account";
    public static String blockUsersListing = "api/auth/block_user_listing";
    public static String signUp = "api/auth/signup";
    public static String uploadPrefSetting = "api/auth/prefer_set";
    /**
     * Unlike the fields around it, ACCEPT holds an HTTP header name, not an endpoint path.
     */
    public static String ACCEPT = "Accept";
    public static String uploadMedia = "api/auth/upload_media";
    /**
     * This is the only path here that ends with a slash, so any text concatenated after it forms a
     * further path segment.
     */
    public static String getUserDetail = "api/auth/user/";
    public static String likeUnlikePomp = "api/auth/approachability";
    public static String myFriends = "api/auth/match_user";
    public static String nearByUsers = "api/auth/near_user";
    public static String favouriteUsers = "api/auth/favorites";
    public static String addToFav = "api/auth/add_to_favorites";
    public static String superPompListing = "api/auth/pomp_user";
}
