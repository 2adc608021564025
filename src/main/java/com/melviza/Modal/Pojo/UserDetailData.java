/*
 * Gson fills these fields from the server's JSON, matching by field name except where
 * @SerializedName gives the snake_case key. Every field except id and the media list is a String,
 * so flags such as is_fav, match, blocked and hide_me are compared as text. Setters cover the
 * profile and filter fields plus is_fav, while distance, match, main_id, user_report, blocked and
 * admin_block can only be read. Serializable lets a user travel in a Bundle, as the adapters and
 * the match dialog do.
 */
package com.melviza.Modal.Pojo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user as the server sends it: the signed-in profile (UserModal.data) and each user of a list
 * (AllUserResponse.data). distance, is_fav, match and the like are relative to the viewer.
 */
public class UserDetailData implements Serializable {

    /**
     * An Integer, so a missing id stays null rather than 0; unboxing it to int would then throw.
     */
    private Integer id;
    private String name;
    /**
     * Kept as the server's text, with no date parsing here.
     */
    private String dob;
    private String sex;
    private String profession;
    private String status;
    private String about;
    private String height;
    private String ethnicity;
    private String insta;
    private String email;
    private String interest;
    private String address;
    /**
     * Coordinates are text; callers parse them, and an empty or null value has to be handled
     * there.
     */
    private String latitude;
    private String longitude;
    private String distance;
    /**
     * The annotation maps the JSON key user_media; Utility.getProfilePic receives this list to
     * choose the profile picture path.
     */
    @SerializedName("user_media")
    private ArrayList<UserMedia> userMedia;
    /**
     * Fields without an annotation use their Java name as the JSON key, so renaming is_fav,
     * user_type, main_id, user_report or admin_block breaks the mapping.
     */
    private String is_fav;
    private String match;
    private String user_type;
    private String main_id;
    private String user_report;
    private String blocked;
    /**
     * The annotation maps the JSON key device_token onto a camel-case field.
     */
    @SerializedName("device_token")
    private String deviceToken;
    private String admin_block;
    @SerializedName("interested_in")
    private String interestedIn;
    /**
     * The JSON key is spelled age_prefrences, and the annotation must match the server's key
     * letter for letter.
     */
    @SerializedName("age_prefrences")
    private String agePrefrences;
    /**
     * The search radius as text, in the same form the server sends.
     */
    private String radius;
    /**
     * The filter fields are single Strings with the server's JSON keys; any splitting into several
     * values happens outside this class.
     */
    @SerializedName("filter_profession")
    private String filterProfession;
    @SerializedName("filter_ethnicity")
    private String filterEthnicity;
    @SerializedName("filter_interest")
    private String filterInterest;
    /**
     * The annotation maps the JSON key hide_me; the flag is kept as text like the other settings.
     */
    @SerializedName("hide_me")
    private String hideMe;
    private String notifications;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDob() {
        return dob;
    }

    public String getSex() {
        return sex;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getInsta() {
        return insta;
    }

    public void setInsta(String insta) {
        this.insta = insta;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public ArrayList<UserMedia> getUserMedia() {
        return userMedia;
    }

    public void setUserMedia(ArrayList<UserMedia> userMedia) {
        this.userMedia = userMedia;
    }

    public String getIs_fav() {
        return is_fav;
    }

    /**
     * The one viewer-relative field with a setter, so a favourite change can be written onto the
     * user already loaded.
     */
    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public String getMatch() {
        return match;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getMain_id() {
        return main_id;
    }

    public String getUser_report() {
        return user_report;
    }

    public String getBlocked() {
        return blocked;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getAdmin_block() {
        return admin_block;
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(String interestedIn) {
        this.interestedIn = interestedIn;
    }

    public String getAgePrefrences() {
        return agePrefrences;
    }

    public void setAgePrefrences(String agePrefrences) {
        this.agePrefrences = agePrefrences;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getFilterProfession() {
        return filterProfession;
    }

    public void setFilterProfession(String filterProfession) {
        this.filterProfession = filterProfession;
    }

    public String getFilterEthnicity() {
        return filterEthnicity;
    }

    public void setFilterEthnicity(String filterEthnicity) {
        this.filterEthnicity = filterEthnicity;
    }

    public String getFilterInterest() {
        return filterInterest;
    }

    public void setFilterInterest(String filterInterest) {
        this.filterInterest = filterInterest;
    }

    public String getHideMe() {
        return hideMe;
    }

    public void setHideMe(String hideMe) {
        this.hideMe = hideMe;
    }

    public String getNotifications() {
        return notifications;
    }

    public void setNotifications(String notifications) {
        this.notifications = notifications;
    }
}
