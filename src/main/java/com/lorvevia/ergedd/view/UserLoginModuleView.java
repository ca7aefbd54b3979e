package com.lorvevia.ergedd.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.fragment.ProfileFragment;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.track.TrackSdk;

/**
 * Header of the profile page: the signed-in user's avatar, name and membership, or the sign-in
 * prompt for a guest. A tap on a guest header starts the sign-in of the profile page holding it;
 * the membership button opens the VIP page.
 */
public class UserLoginModuleView extends LinearLayout {

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView vipInfoView;
    private final TextView vipButton;
    // page name of the host, sent with the tracking events
    private String pv = "";

    public UserLoginModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_user_login_module, this, true);
        avatarView = findViewById(R.id.user_avatar);
        nameView = findViewById(R.id.user_name);
        vipInfoView = findViewById(R.id.user_vip_info);
        vipButton = findViewById(R.id.user_vip_button);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isLogin()) {
                    TrackSdk.onEvent(pv, "login.click", null, null, null);
                    Fragment fragment = FragmentManager.findFragment(UserLoginModuleView.this);
                    if (fragment instanceof ProfileFragment) {
                        ((ProfileFragment) fragment).startLogin();
                    }
                }
            }
        });
        vipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSdk.onEvent(pv, "vip.click", null, null, null);
                VipWebActivity.launch(pv, "vip_card", pv);
            }
        });
        refreshConfig();
        setData(null);
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    /**
     * A null user, or no session, shows the sign-in prompt.
     */
    public void setData(User user) {
        if (user == null || !Utility.isLogin()) {
            avatarView.setImageResource(R.drawable.default_image_circle);
            nameView.setText(R.string.profile_login_prompt);
            vipInfoView.setText(R.string.profile_login_hint);
            return;
        }
        ImageLoader.loadImage(user.avatar, avatarView, false, R.drawable.default_image_circle);
        nameView.setText(user.nickname);
        if (user.is_vip && !TextUtils.isEmpty(user.vip_expire_date)) {
            vipInfoView.setText(getContext().getString(R.string.profile_vip_expire, user.vip_expire_date));
        } else {
            vipInfoView.setText(R.string.profile_vip_none);
        }
    }

    /**
     * Drops the avatar being loaded before the header is filled again.
     */
    public void release() {
        Glide.with(getContext().getApplicationContext()).clear(avatarView);
    }

    /**
     * The Mine tab was brought forward (e.g. after the session ended): shows the current state.
     */
    public void onTabSelected() {
        setData(User.getCurrent());
    }

    /**
     * The membership button follows the remote config that hides pay entries.
     */
    public void refreshConfig() {
        vipButton.setVisibility(Utility.shouldHidePayEntry() ? View.GONE : View.VISIBLE);
    }
}
