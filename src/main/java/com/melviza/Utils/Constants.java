/*
 * Gathers shared keys, flag values and numeric codes used across the app, from preference labels
 * and block/unblock flags to push settings and swipe actions. Utility sends FIREBASE_SERVER_KEY as
 * the Authorization header of its push request.
 */
package com.melviza.Utils;

public class Constants {

    public static String profession = "Profession";
    public static String ethinicity = "Ethnicity";
    public static String interest = "interest";
    public static String blockUser = "1";           //pass 1 to block or 0 to Unblock
    public static String unblockUser = "0";

    public static String deleteBySmall = "deleteBySmallUserId";
    public static String deleteByLarge = "deleteByLargeUserId";

    public static final byte INTERESTED_IN_MALE = 1;
    public static final byte INTERESTED_IN_FEMALE = 2;
    public static final byte INTERESTED_IN_OTHER = 0;

    public static String RECEIVE_SUPER_POMP = "1";
    public static String SEND_SUPER_POMP = "2";
    /**
     * This byte has no initializer, so it holds 0, next to REJECT_POMP at 2.
     */
    public static byte ACCEPT_POMP;
    public static byte REJECT_POMP = 2;

    public static final String FIREBASE_SERVER_KEY = "key=YOUR_FIREBASE_SERVER_KEY";
    public static final String friendsToken = "YOUR_FRIEND_DEVICE_TOKEN";
    public static final String myTokenAdmin = "YOUR_ADMIN_DEVICE_TOKEN";

    /**
     * 5280 feet is one mile.
     */
    public static final int DISTANCERADIUS = 5280;                      //in feet
    public static final String XPOMPUSER = "X Melviza User";
    /**
     * This field is left uninitialized, so it holds 0, which keeps it distinct from DISLIKEUSER at
     * 2 and SUPERPOMPUSER at 1.
     */
    public static int LIKEUSER;                             //like any user on pomp screen on dashboard
    public static int DISLIKEUSER = 2;                      //dislike any user on pomp screen on dashboard
    public static int SUPERPOMPUSER = 1;
}
