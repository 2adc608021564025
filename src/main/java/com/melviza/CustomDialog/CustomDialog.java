/*
 * A Dialog built from custom_dialog that shows a sentence with the matched user's name and their
 * picture, loaded from url plus the path Utility.getProfilePic picks. Both buttons share onClick,
 * which dismisses first; only the send button then opens MessageListActivity through the context,
 * which must be a BaseActivity.
 */
package com.melviza.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.MessageListActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The "It's a match" popup: the matched user's picture and name. Send message opens the
 * conversation with that user; keep swiping closes the popup.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept because navigation needs the BaseActivity that opened the dialog, not the dialog's own
     * window.
     */
    private Context context;
    private UserDetailData user;
    private String url;
    private Button sendMessageBtn, keepSwipingBtn;

    public CustomDialog(Context context, UserDetailData user, String url) {
        super(context);
        this.context = context;
        this.user = user;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        TextView userName = findViewById(R.id.userName);
        CircleImageView userImg = findViewById(R.id.userImg);
        sendMessageBtn = findViewById(R.id.sendMessageBtn);
        keepSwipingBtn = findViewById(R.id.keepSwipingBtn);
        userName.setText("You and " + user.getName() + " like each other.");
        // The placeholder covers both loading and failure.
        Glide.with(context).load(url + Utility.getProfilePic(user.getUserMedia()))
                .apply(new RequestOptions().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user))
                .into(userImg);
        sendMessageBtn.setOnClickListener(this);
        keepSwipingBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Runs for both buttons, so the popup closes whether or not a conversation is opened.
        dismiss();
        // Compares by identity with the button found in onCreate.
        if (view == sendMessageBtn) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_detail_by_pomp", user);
            ((BaseActivity) context).navigateToNextScreen(context, MessageListActivity.class, bundle, false);
        }
    }
}
