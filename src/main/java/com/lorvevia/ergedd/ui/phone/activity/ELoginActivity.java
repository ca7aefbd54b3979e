/*
 * Runs the one-tap phone login or bind screen. onCreate reads the status, free-VIP code and
 * free-message flag from the intent, sets up the views, then calls prefetchLogin. When the
 * pre-login succeeds, loginWithGyAccount builds the agreement text and hands the views to the
 * SDK's eAccountLogin. The SDK token then goes to LoginHelper.login when loginStatus is 0, or to
 * LoginHelper.bind for any other value. Every failure path goes through onLoginFailed, which opens
 * PhoneNumberVerifyActivity and closes this screen. A muted MuteEvent closes the screen, either by
 * posting a ResultCodeEvent or after a FreeVipDialog is dismissed, and loginSucceeded decides
 * whether onDestroy tracks a cancel.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.g.gysdk.EloginActivityParam;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyPreloginResult;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.common.AppGlobals;
import com.lorvevia.ergedd.data.PrivacyContentBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.event.ResultCodeEvent;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.TextStyleUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.PrivacyDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ELoginActivity extends UIBaseActivity {

    @BindView(R.id.login_phone_number)
    public CommonTextView tvPhoneNumber;

    @BindView(R.id.login_slogan)
    public CommonTextView tvSlogan;

    @BindView(R.id.login_button)
    public CommonTextView loginBtn;

    @BindView(R.id.login_loading)
    public ProgressBar loginLoading;

    @BindView(R.id.login_agreement)
    public CommonTextView tvAgreement;

    @BindView(R.id.login_agreement_toggle)
    public CheckBox agreementToggle;

    @BindView(R.id.login_other_mode_button)
    public CommonTextView otherLoginMode;

    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    @BindView(R.id.login_layout)
    public RelativeLayout loginLayout;

    /**
     * Log tag shared by every Log call in this activity.
     */
    public String tag = "elogin";
    /**
     * 0 selects the login API and login labels; any other value selects bind. The same value is
     * passed on to PhoneNumberVerifyActivity.
     */
    public int loginStatus = 0;
    /**
     * When non-zero, a muted MuteEvent finishes the screen and posts a ResultCodeEvent carrying
     * this code instead of showing FreeVipDialog.
     */
    public int freeVipCode = 0;
    public boolean showFreeMsg;
    /**
     * Created in initViews and shown when login is tapped while the agreement box is unchecked.
     * onDestroy dismisses it and sets it to null.
     */
    public PrivacyDialog privacyDialog;
    /**
     * Set on SDK success (before the server login or bind finishes) and on a muted MuteEvent. If
     * it is still false in onDestroy, a cancel event is tracked.
     */
    public boolean loginSucceeded = false;

    public static void start(Context cxt, int loginStatus) {
        // Plain login entry with no free-VIP code and no free message.
        startWithParams(cxt, loginStatus, 0, false);
    }

    public static void startWithParams(Context cxt, int loginStatus, int isFree, boolean isShowFreeMsg) {
        // A null context is ignored silently. The three extras are read back in onCreate with
        // defaults 0, 0 and false.
        if (cxt != null) {
            Intent intent = new Intent(cxt, ELoginActivity.class);
            intent.putExtra("status", loginStatus);
            intent.putExtra("checkFreeVipCode", isFree);
            intent.putExtra("showFreeMsg", isShowFreeMsg);
            cxt.startActivity(intent);
        }
    }


    /**
     * Binds the one-tap login views to the SDK and starts the account login.
     */
    public final void loginWithGyAccount() {
        // Runs here, after the pre-login succeeded, so getPreLoginResult can supply the SDK
        // privacy name and URL for the agreement text.
        initAgreementText();
        // The SDK fills and watches these views. loginLayout, not loginBtn, is the click target,
        // and the privacy dialog's onAgree also triggers it through callOnClick.
        EloginActivityParam param = new EloginActivityParam()
                .setActivity(this)
                .setNumberTextview(tvPhoneNumber)
                .setSloganTextview(tvSlogan)
                .setLoginButton(loginLayout)
                .setPrivacyCheckbox(agreementToggle)
                .setPrivacyTextview(tvAgreement)
                .setUiErrorListener(new EloginActivityParam.UIErrorListener() {
                    @Override
                    public void onError(String code) {
                        // A UI error only hides the network progress overlay and leaves the login
                        // button state unchanged.
                        hideProgressBar();
                    }
                })
                .setLoginOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the agreement box is unchecked, the privacy dialog is shown instead
                        // of the spinner. Agreeing checks the box and clicks loginLayout again, so
                        // this listener runs a second time with the box checked. After onDestroy
                        // the dialog is null, so nothing happens.
                        if (!agreementToggle.isChecked()) {
                            if (privacyDialog != null) {
                                TrackSdk.onEvent("login", "treaty_agree", "show", "phone_1", TrackHelper.INSTANCE.getTrackParams());
                                privacyDialog.show();
                            }
                        } else {
                            // Only swaps the button for the spinner; the login itself continues in
                            // the eAccountLogin callbacks.
                            showLoginLoading();
                        }
                    }
                });

        GYManager.getInstance().eAccountLogin(param, 5000, new GyCallBack() {
            @Override
            public void onFailed(GYResponse gyResponse) {
                // The button is restored before the error is parsed, so the screen stays usable
                // even when the error is ignored below.
                showLoginButton();
                Log.e(tag, "登录失败 response:" + gyResponse);
                // errorCode stays 0 when the message is not JSON or has no errorCode, so such
                // failures fall through to onLoginFailed.
                int errorCode = 0;
                try {
                    JSONObject json = new JSONObject(gyResponse.getMsg());
                    errorCode = json.getInt("errorCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // -20301 is ignored; other errors fall back to phone number verification
                if (errorCode == -20301) {
                    return;
                }
                onLoginFailed(gyResponse.getMsg());
            }

            @Override
            public void onSuccess(GYResponse gyResponse) {
                try {
                    // Set before parsing and before the server call, so onDestroy logs no cancel
                    // even if a later step fails.
                    loginSucceeded = true;
                    JSONObject json = new JSONObject(gyResponse.getMsg());
                    JSONObject loginJson = json.getJSONObject("data");
                    String token = loginJson.getString("token");
                    long expiredTime = loginJson.getLong("expiredTime");
                    Log.d(tag, "expiredTime:" + expiredTime);
                    // Timestamp in seconds by integer division, e.g. 12345678 ms gives 12345.
                    if (loginStatus == 0) {
                        //登录接口
                        LoginHelper.login(gyResponse.getGyuid(), token, System.currentTimeMillis() / 1000,
                                new LoginHelper.UserInfoCallback<User>() {
                                    @Override
                                    public void onError(ApiErrorMessage error) {
                                        // A null error gives an empty toast and then the same
                                        // fallback.
                                        onLoginFailed(error != null ? error.getMessage() : "");
                                    }

                                    @Override
                                    public void onSuccess(User user) {
                                        // Success only restores the button and shows a toast; this
                                        // callback does not finish the activity.
                                        showLoginButton();
                                        Log.d(tag, "登录成功 response:" + gyResponse);
                                        ToastUtil.show("登录成功");
                                    }
                                });
                    } else {
                        //绑定接口
                        LoginHelper.bind(gyResponse.getGyuid(), token, System.currentTimeMillis() / 1000,
                                new LoginHelper.UserInfoCallback<User>() {
                                    @Override
                                    public void onError(ApiErrorMessage error) {
                                        onLoginFailed(error != null ? error.getMessage() : "");
                                    }

                                    @Override
                                    public void onSuccess(User user) {
                                        showLoginButton();
                                        Log.d(tag, "绑定成功 response:" + gyResponse);
                                        ToastUtil.show("绑定成功");
                                    }
                                });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Missing data, token or expiredTime fields, or malformed JSON, send the user
                    // to the fallback with the exception message.
                    onLoginFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * Shared failure path for pre-login, SDK, parsing and server errors: toast, restore the
     * button, open phone-number verification with the same loginStatus, then close this screen.
     */
    public final void onLoginFailed(String msg) {
        ToastUtil.show(msg);
        showLoginButton();
        PhoneNumberVerifyActivity.start(mActivity, loginStatus);
        finish();
    }

    public final void showLoginButton() {
        loginBtn.setVisibility(View.VISIBLE);
        loginLoading.setVisibility(View.GONE);
    }

    public final void hideProgressBar() {
        // The parent container is hidden too, so the overlay disappears entirely; this assumes the
        // bar's parent is a View.
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    public final void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    public final void prefetchLogin() {
        // The overlay stays visible until preLogin answers; either callback hides it before moving
        // on.
        showProgressBar();
        LoginHelper.preLogin(new LoginHelper.LoginResultCallback() {
            @Override
            public void onFailed(String msg) {
                Log.e(tag, "启动授权页再预登录-预登录失败 msg" + msg);
                hideProgressBar();
                onLoginFailed(msg);
            }

            @Override
            public void onSuccess() {
                Log.d(tag, "启动授权页再预登录-预登录成功");
                hideProgressBar();
                loginWithGyAccount();
            }
        });
    }

    public final void initAgreementText() {
        // Builds the agreement links in this order: user agreement, privacy agreement, then the
        // SDK privacy entry, which is added only when the pre-login result has a non-empty name.
        GyPreloginResult preLoginResult = GYManager.getInstance().getPreLoginResult();
        String protocolName = "";
        String protocolUrl = "";
        if (preLoginResult != null && !TextUtils.isEmpty(preLoginResult.getPrivacyName())) {
            // An empty or missing name leaves protocolName as "", which later selects the two-link
            // format string.
            protocolName = "《" + preLoginResult.getPrivacyName() + "》";
        }
        if (preLoginResult != null) {
            // The URL is taken whenever the result is non-null, but it is used only when
            // protocolName is non-empty.
            protocolUrl = preLoginResult.getPrivacyUrl();
        }

        String textProtocol = "《" + AppContext.getInstance().getString(R.string.user_agreement) + "》";
        String urlProtocol = AppGlobals.userAgreementUrl;
        String textService = "《" + AppContext.getInstance().getString(R.string.privacy_agreement) + "》";
        String urlService = AppGlobals.privacyAgreementUrl;

        List<PrivacyContentBean> controlClickList = new ArrayList<>();

        // beanService holds the user-agreement text and URL, and beanPrivacy below holds the
        // privacy-agreement ones; the format argument order matches.
        PrivacyContentBean beanService = new PrivacyContentBean();
        beanService.setContent(textProtocol);
        beanService.setLink(urlProtocol);
        beanService.setWeb_title(textProtocol);
        controlClickList.add(beanService);

        PrivacyContentBean beanPrivacy = new PrivacyContentBean();
        beanPrivacy.setContent(textService);
        beanPrivacy.setLink(urlService);
        beanPrivacy.setWeb_title(textService);
        controlClickList.add(beanPrivacy);
        String text = "";
        if (TextUtils.isEmpty(protocolName)) {
            text = AppContext.getInstance().getString(R.string.phone_number_agreement_des, textProtocol, textService);
        } else {
            text = AppContext.getInstance().getString(R.string.login_user_agreement_des, textProtocol, textService, protocolName);
            PrivacyContentBean beanPrivacyHead = new PrivacyContentBean();
            beanPrivacyHead.setContent(protocolName);
            beanPrivacyHead.setLink(protocolUrl);
            beanPrivacyHead.setWeb_title(protocolName);
            controlClickList.add(beanPrivacyHead);
        }

        // Each bean's content is matched in the text and linked to its URL. The movement method
        // set below makes those spans respond to taps.
        SpannableStringBuilder sp = TextStyleUtil.buildLinkText(AppContext.getInstance(),
                text,
                7, controlClickList, true);
        tvAgreement.setText(sp);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void initViews() {
        // The overlay starts hidden; prefetchLogin shows it right after this method returns.
        hideProgressBar();
        ImageView skipButton = findViewById(R.id.title_right_image);
        // The skip button is hidden but still given a back handler.
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView backBtn = findViewById(R.id.title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        privacyDialog = new PrivacyDialog(mActivity, false);
        privacyDialog.setListener(new PrivacyDialog.Listener() {
            @Override
            public void onAgree() {
                // Checking the box first is required: callOnClick runs the SDK login click
                // listener, which only starts loading when the box is checked.
                agreementToggle.setChecked(true);
                loginLayout.callOnClick();
                TrackSdk.onEvent("login", "treaty_agree", "agree", "phone_1", TrackHelper.INSTANCE.getTrackParams());
            }

            @Override
            public void cancel() {
                TrackSdk.onEvent("login", "treaty_agree", "cancel", "phone_1", TrackHelper.INSTANCE.getTrackParams());
            }
        });

        showLoginButton();
        // Button and alternate-mode labels follow loginStatus: 0 shows login text, anything else
        // shows bind text.
        if (loginStatus == 0) {
            loginBtn.setText(R.string.elogin_text);
            otherLoginMode.setText(R.string.login_other_mode);
        } else {
            loginBtn.setText(R.string.ebind_text);
            otherLoginMode.setText(R.string.login_other_mode_bind);
        }

    }

    public final void showLoginLoading() {
        loginBtn.setVisibility(View.GONE);
        loginLoading.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.login_other_mode_button)
    public void clickOtherModeBtn() {
        // Fast repeated taps are dropped. Unlike onLoginFailed, this opens verification without
        // finishing the current screen.
        if (Utility.isFastDoubleClick()) {
            return;
        }
        PhoneNumberVerifyActivity.start(mActivity, loginStatus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain every view id bound above, because ButterKnife fails on a
        // missing required view.
        if (DeviceUtils.isLandscape(this)) {
            setContentView(R.layout.activity_elogin_horizontal);
        } else {
            setContentView(R.layout.activity_elogin);
        }

        setStatusBarAndNavigation(R.color.white, R.color.black);
        // Views must be bound before initViews and prefetchLogin touch them.
        ButterKnife.bind(this);
        loginStatus = getIntent().getIntExtra("status", 0);
        freeVipCode = getIntent().getIntExtra("checkFreeVipCode", 0);
        showFreeMsg = getIntent().getBooleanExtra("showFreeMsg", false);
        // Must run before prefetchLogin, which shows the overlay and later needs privacyDialog and
        // the labels in place.
        initViews();
        //预登录
        prefetchLogin();

        TrackSdk.onEvent("login", "login_show", null, "phone_1", TrackHelper.INSTANCE.getTrackParams());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!loginSucceeded) {
            TrackSdk.onEvent("login", "login_click", "cancel", "phone_1", TrackHelper.INSTANCE.getTrackParams());
        }
        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
    }

    /**
     * Only muted events act. If this screen is on top, a non-zero freeVipCode closes it and posts
     * ResultCodeEvent; otherwise FreeVipDialog is shown over the progress overlay and the screen
     * closes when the dialog is dismissed. If this screen is not on top, it just finishes.
     */
    public void onEventMainThread(MuteEvent event) {
        if (event.muted) {
            loginSucceeded = true;
            if (com.blankj.utilcode.util.ActivityUtils.getTopActivity() == this) {
                if (freeVipCode != 0) {
                    finish();
                    EventBus.getDefault().post(new ResultCodeEvent(freeVipCode));
                } else {
                    showProgressBar();
                    FreeVipDialog.show(this, showFreeMsg, new FreeVipDialog.Callback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onDismiss() {
                            // Posted to the main looper so finish runs after the dialog's dismiss
                            // callback has returned.
                            new Handler(Looper.getMainLooper()).post(() -> finishLogin());
                        }

                        private void finishLogin() {
                            hideProgressBar();
                            finish();
                        }
                    });
                }
            } else {
                finish();
            }
        }
    }


}
