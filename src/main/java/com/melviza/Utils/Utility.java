/*
 * Collects static helpers used across screens: connectivity checks and toasts, chat timestamps and
 * relative-age text, a push sender, a yes/no alert, picks from a user's media list, list row
 * removal, age from a birth date, a shared chat id and height picker lists. getMessageTime writes
 * the same dd/MM/yy hh:mm:ss a pattern that getTime parses, so stored message times can be
 * compared later. sendNotifications posts to the push endpoint on a background AsyncTask and only
 * logs failures.
 */
package com.melviza.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melviza.Modal.Pojo.ChatListPojo;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Modal.Pojo.UserMedia;
import com.melviza.Network.ApiClient;
import com.melviza.View.Activities.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Utility {
    /**
     * This is the content type of the JSON push body built in sendNotifications.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, the method returns false instead of dereferencing null.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showNetworkToast(Context mContext) {
        Toast.makeText(mContext, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //compare date for last message time ago
    public static String getTime(String time1, String time2) {
        String finalTime = "";
        long secTime = 0;
        long mins = 0;
        long hours = 0;
        long days = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US);
        try {
            Date d1 = simpleDateFormat.parse(time1);
            Date d2 = simpleDateFormat.parse(time2);

            //in milliseconds
            System.out.println(d1.compareTo(d2)); // this will give you -1 ,0,+1
            // Date.compareTo returns exactly 1 only when time1 is later than time2. Otherwise
            // every counter stays 0 and the result is "0 secs ago".
            if (d1.compareTo(d2) == 1) {
                long diff = d1.getTime() - d2.getTime();
                // Each unit is truncated from the whole difference. For example, 5,400,000 ms
                // gives 5400 secs, 90 mins and 1 hour, which prints "1 hours ago".
                secTime = diff / 1000;
                mins = diff / (60 * 1000);
                hours = diff / (60 * 60 * 1000);
                days = hours / 24;
            }
            // Exactly 24 hours still prints in hours; the days text starts above 24, so 25 hours
            // gives "1 days ago".
            if (hours > 24) {
                finalTime = days + " days ago";
            } else if (hours >= 1 && hours <= 24) {
                finalTime = hours + " hours ago";
            } else if (hours < 1 && mins >= 1) {
                finalTime = mins + " mins ago";
            } else if (hours < 1 && mins < 1) {
                finalTime = secTime + " secs ago";
            }

        } catch (ParseException e) {
            // A time that cannot be parsed leaves the result as an empty string.
            e.printStackTrace();
        }
        return finalTime;
    }

    //get current message time for chat message
    public static String getMessageTime() {
        Date currentime = new Date();
        // The US locale keeps the AM/PM markers in English, so getTime can parse them back on any
        // device.
        return new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US).format(currentime);
    }


    //send chat notifications to any device according in deviceToken
    public static void sendNotifications(final ChatListPojo userDetail, final String deviceToken, final String pushKey, final String userName, final String deviceType) {

        // The blocking OkHttp call runs in doInBackground, off the calling thread, and nothing
        // comes back to the caller.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String userDetails = new Gson().toJson(userDetail);
                    OkHttpClient mClient = new OkHttpClient();
                    JSONObject json = new JSONObject();
                    JSONObject payload = new JSONObject();
                    payload.put("title", userName);
                    // Android targets get title, text, type and user_detail all inside the data
                    // object. Any other device type gets type and user_detail as data, plus a
                    // separate notification block with title, body, badge and sound.
                    if (deviceType.equalsIgnoreCase("android")) {
                        payload.put("text", pushKey);
                        payload.put("type", "Chat");
                        payload.put("user_detail", userDetails);
                        json.put("data", payload);
                    } else {
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("type", "Chat");
                        dataObj.put("user_detail", userDetails);
                        json.put("data", dataObj);
                        payload.put("body", pushKey);
                        payload.put("badge", "1");
                        payload.put("sound", "default");
                        json.put("notification", payload);
                    }
                    json.put("to", deviceToken);
                    RequestBody body = RequestBody.create(JSON, json.toString());
                    Request mRequest = new Request.Builder()
                            .header("Authorization", Constants.FIREBASE_SERVER_KEY)
                            .url(ApiClient.fcmUrl)
                            .post(body)
                            .build();
                    Response mResponse = mClient.newCall(mRequest).execute();
                    String mResult = mResponse.body().string();
                } catch (Exception ex) {
                    // Any failure, including a null deviceType or a network error, is only logged.
                    Log.d(">>>", "" + ex);
                }
                return null;
            }
        }.execute();
    }

    public static void showAlert(Context context, String title, String mssg, final BaseActivity.AlertCallBack alertCallBack) {
        new AlertDialog.Builder(context)

                .setTitle(title)
                .setMessage(mssg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs only on the positive button; the negative button just
                        // dismisses the dialog.
                        alertCallBack.yes();
                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //close the dialog
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //make default profile picture from arraylist of UserMedia
    public static String getProfilePic(ArrayList<UserMedia> mediaArrayList) {
        String imageUrl = "";
        for (int i = 0; i < mediaArrayList.size(); i++) {
            // Returns the first item whose default flag is "1", ignoring case, or an empty string
            // when none matches.
            if (mediaArrayList.get(i).getDefult().equalsIgnoreCase("1")) {
                imageUrl = mediaArrayList.get(i).getMedia();
                break;
            }
        }
        return imageUrl;
    }

    public static String getVideo(ArrayList<UserMedia> mediaArrayList) {
        String videoUrl = "";
        for (int i = 0; i < mediaArrayList.size(); i++) {
            // Picks by type "1" rather than by the default flag, again stopping at the first
            // match.
            if (mediaArrayList.get(i).getType().equalsIgnoreCase("1")) {
                videoUrl = mediaArrayList.get(i).getMedia();
                break;
            }
        }
        return videoUrl;
    }

    //remove data from specific position in onswipe method
    public static void notifyAdapter(ArrayList<UserDetailData> userDetailData, int position, RecyclerView.Adapter adapter) {
        // The item is removed before notifying, so the adapter's count already matches the list.
        // The range change then rebinds the rows from position onward, so their stored positions
        // stay current.
        userDetailData.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, userDetailData.size());
    }

    public static String getAge(String dob) {
        String age = "";
        long years = 0;
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date1 = simpleDateFormat.parse(dob);

            System.out.println(date1);


            Calendar birth = Calendar.getInstance();
            birth.setTime(date1);
            // Whole years, one less while this year's birthday is still ahead.
            years = currentYear - birth.get(Calendar.YEAR);
            // MONTH is zero-based, so month*100+day orders dates within a year. For example, March
            // 10 gives 210 and July 4 gives 604, so with today March 10 and a birthday of July 4,
            // one year is subtracted.
            if (c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
                years--;
            }
            age = years + "";
        } catch (ParseException e) {
            // A dob that is not in yyyy-MM-dd form leaves age empty.
            e.printStackTrace();
        }
        return age;
    }

    //generate chat id
    public static String getChatId(int one, int two) {
        String chatId = "";
        // The larger id goes first so both users get the same id: (3, 7) and (7, 3) both give
        // "7_3".
        if (one > two) {
            chatId = one + "_" + two;
        } else {
            chatId = two + "_" + one;
        }
        return chatId;
    }

    public static ArrayList<String> getFoots() {
        ArrayList<String> stringArrayList = new ArrayList<>();
        // The feet options run from 3 to 8, so the entry at index i is i + 3 feet.
        stringArrayList.add("3"+" feet");
        stringArrayList.add("4"+" feet");
        stringArrayList.add("5"+" feet");
        stringArrayList.add("6"+" feet");
        stringArrayList.add("7"+" feet");
        stringArrayList.add("8"+" feet");
        return stringArrayList;
    }
    public static ArrayList<String> getInches() {
        ArrayList<String> stringArrayList = new ArrayList<>();
        // The inches options run from 0 to 11, so each index equals its inches.
        stringArrayList.add("0"+" inches");
        stringArrayList.add("1"+" inches");
        stringArrayList.add("2"+" inches");
        stringArrayList.add("3"+" inches");
        stringArrayList.add("4"+" inches");
        stringArrayList.add("5"+" inches");
        stringArrayList.add("6"+" inches");
        stringArrayList.add("7"+" inches");
        stringArrayList.add("8"+" inches");
        stringArrayList.add("9"+" inches");
        stringArrayList.add("10"+" inches");
        stringArrayList.add("11"+" inches");
        return stringArrayList;
    }


    public static String makeCapitalLetterName(String word) {
        word =  word.toLowerCase();
        StringBuffer str = new StringBuffer();
        // Lowercasing first means only each word's first letter ends up capital. Consecutive
        // spaces give empty pieces that still add a space, so "jOHN  smith" becomes "John  Smith"
        // with the double space kept; the final trim drops only the trailing space.
        String[] strArr=word.split(" "); //split string with space as separator

        for (String strVal:strArr)
        {
            char[] val = strVal.trim().toCharArray();//returns a fresh character array.
            if (val.length > 0) {
                val[0] = Character.toUpperCase(val[0]);
            }
            str.append(new String(val));
            str.append(" ");
        }
        System.out.print("Result: "+str.toString().trim());

        return str.toString().trim();
    }
}
