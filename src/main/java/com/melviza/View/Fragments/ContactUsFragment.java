/*
 * Lets the signed-in user send a title and message to the server. onCreate hides the action bar
 * and wires the back and submit buttons. Submit checks that neither field is blank, then posts
 * both with the stored access token under the "contact_us" tag. getResponse closes the screen when
 * the status is true.
 */
package com.melviza.View.Fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;

import java.util.HashMap;

public class ContactUsFragment extends BaseActivity implements View.OnClickListener {
    Button submitButton;
    ImageView backBtn;
    EditText titleEdt, msgEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar; the catch keeps that
        // from stopping onCreate.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findIds();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.contact_us_fragment;
    }

    @Override
    public void getResponse(String tag, JsonObject jsonObject) {
        if (tag.equalsIgnoreCase("contact_us")) {
            // On success the server's own message is shown and the screen closes without a
            // transition animation; a false status shows a fixed retry message and keeps the form
            // open.
            if (jsonObject.get("status").getAsBoolean()) {
                Utility.showToast(ContactUsFragment.this, jsonObject.get("message").getAsString());
                finish();
                overridePendingTransition(0, 0);
            } else {
                Utility.showToast(ContactUsFragment.this, "Something went wrong please try again later.");
            }
        }
    }

    private void findIds() {
        submitButton = findViewById(R.id.submitButton);
        titleEdt = findViewById(R.id.titleEdt);
        msgEdt = findViewById(R.id.msgEdt);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
            overridePendingTransition(0, 0);
        } else if (v == submitButton) {
            // A trimmed length below 1 means blank, so a title of only spaces is refused.
            if (titleEdt.getText().toString().trim().length() < 1) {
                Utility.showToast(ContactUsFragment.this, "Please enter title");
            } else if (msgEdt.getText().toString().trim().length() < 1) {
                Utility.showToast(ContactUsFragment.this, "Please enter message");
            } else {
                hideSoftKeyboard(ContactUsFragment.this);
                contactUs();
            }
        }
    }

    private void contactUs() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", titleEdt.getText().toString().trim());
        map.put("msg", msgEdt.getText().toString().trim());
        hitApiWithToken("contact_us", true, ApiUrls.contactUs, map,
                PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }
}
