package com.melviza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.Network.ApiClient;
import com.melviza.Utils.PreferenceServices;
import com.melviza.server.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the job tests: one replacement server for the run, users created through its signup,
 * and the signed-in state stored the way the app stores it after login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;
    private static final AtomicInteger phones = new AtomicInteger(1000);
    private static final OkHttpClient http = new OkHttpClient();

    @Before
    public void pointAppAtServer() {
        // One server for every test in the JVM. Port 0 lets the OS choose a free port.
        if (server == null) {
            server = ApiServer.start(0);
        }
        // Set before every test, so the app's API and FCM requests reach the test server.
        ApiClient.baseUrl = server.baseUrl();
        ApiClient.fcmUrl = server.baseUrl() + "fcm/send";
        // Robolectric gives each test a new application, so the preferences are set up again each
        // time.
        PreferenceServices.init(RuntimeEnvironment.getApplication());
    }

    /** A national number not used before in this run; the country code is "1". */
    protected static String newPhone() {
        // The counter starts at 1000, so the first call returns "555" + "1001" + "00" =
        // "555100100". Each call yields a different number.
        return "555" + phones.incrementAndGet() + "00";
    }

    /** Signs a user up on the server (as the sign-up screen does) and returns the reply. */
    protected static JsonObject signUp(String name, String gender, String interestedIn, String dob,
                                       double lat, double lng) throws IOException {
        // A three-byte body under an image/jpeg type fills the avatar file part.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("avatar", "avatar.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .addFormDataPart("name", name).addFormDataPart("phone", "+1" + newPhone())
                .addFormDataPart("dob", dob).addFormDataPart("gender", gender)
                .addFormDataPart("interested_in", interestedIn).addFormDataPart("age_prefrences", "18-100")
                .addFormDataPart("latitude", "" + lat).addFormDataPart("longitude", "" + lng)
                .addFormDataPart("device_token", "token-" + name).addFormDataPart("timezone", "UTC")
                .addFormDataPart("device", "1").build();
        return send(new Request.Builder().url(server.baseUrl() + "api/auth/signup").post(body));
    }

    /** Calls the server as the given user, with params as a JSON body (GET when params is null). */
    protected static JsonObject call(JsonObject user, String path, Map<String, Object> params) throws IOException {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "Bearer " + user.get("access_token").getAsString());
        if (params != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params)));
        }
        return send(request);
    }

    private static JsonObject send(Request.Builder request) throws IOException {
        try (Response response = http.newCall(request.build()).execute()) {
            // try-with-resources closes the response. A body that is not a JSON object makes
            // getAsJsonObject throw.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Stores the user as signed in, as OtpActivity does after a successful login. */
    protected static UserModal signIn(JsonObject user) {
        UserModal userModal = new Gson().fromJson(user, UserModal.class);
        PreferenceServices.getInstance().saveUserLoginStatus(true);
        PreferenceServices.getInstance().saveUserProfile(userModal);
        return userModal;
    }

    /** The code the phone sign-in stand-in last wrote to the log for phone ("+" and country code first). */
    protected static String codeFor(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthStandIn")) {
            // The loop keeps the last matching line, so the newest code wins. The code is taken as
            // the last six characters.
            if (item.msg.startsWith("Verification code for " + phone + " is ")) code = item.msg.substring(item.msg.length() - 6);
        }
        return code;
    }

    protected static int id(JsonObject user) {
        return user.getAsJsonObject("data").get("id").getAsInt();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. idle runs the work posted to the main thread, and the sleep gives
        // the network threads time to deliver replies.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }
}
