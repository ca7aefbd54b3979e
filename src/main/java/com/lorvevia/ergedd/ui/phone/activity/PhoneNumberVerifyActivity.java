/*
 * Reads the mode and free-VIP extras from the intent and wires the send-code and verify buttons to
 * LoginHelper, choosing "login" or "bind" from loginStatus. Sending disables the send button until
 * the server answers; after a success, a countdown relabels it each second and re-enables it.
 * Verifying is blocked by the privacy dialog until the agreement box is checked, and the progress
 * overlay covers the screen while the request runs. The MuteEvent handler then closes the screen
 * directly, closes it and posts ResultCodeEvent, or shows FreeVipDialog first. onDestroy cancels
 * the timer and dismisses the privacy dialog.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.common.AppGlobals;
import com.lorvevia.ergedd.data.PrivacyContentBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.event.ResultCodeEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.TextStyleUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.dialog.PrivacyDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in with a phone number and an SMS code, the fallback of the one-tap ELoginActivity.
 * loginStatus 0 signs in; any other value binds the number to the signed-in account. The code is
 * sent and checked by the server. Like ELoginActivity, the screen closes when the sign-in's
 * MuteEvent(true) arrives.
 */
public class PhoneNumberVerifyActivity extends UIBaseActivity {

    // 验证码重发倒计时（秒）
    private static final int RESEND_SECONDS = 60;

    /**
     * 0 means sign in, any other value means bind; it picks the title, button text, SMS purpose
     * and LoginHelper call.
     */
    public int loginStatus = 0;
    /**
     * Nonzero means success closes the screen and passes this value on in ResultCodeEvent; zero
     * means FreeVipDialog is shown instead.
     */
    public int freeVipCode = 0;
    /**
     * Passed to FreeVipDialog unchanged.
     */
    public boolean showFreeMsg;

    public CommonEditText etPhoneNumber;
    public CommonEditText etSmsCode;
    public TextView tvSendCode;
    public CheckBox agreementToggle;
    public ProgressBar progressBar;
    public PrivacyDialog privacyDialog;
    /**
     * Null until a code is sent successfully; each successful send creates a new one.
     */
    public CountDownTimer countDownTimer;

    /**
     * Starts with a zero free-VIP code and no message, so a successful sign-in goes through
     * FreeVipDialog.
     */
    public static void start(Context cxt, int loginStatus) {
        startWithParams(cxt, loginStatus, 0, false);
    }

    /**
     * The same extras as ELoginActivity.startWithParams.
     */
    public static void startWithParams(Context cxt, int loginStatus, int isFree, boolean isShowFreeMsg) {
        // A null context starts nothing.
        if (cxt != null) {
            Intent intent = new Intent(cxt, PhoneNumberVerifyActivity.class);
            intent.putExtra("status", loginStatus);
            intent.putExtra("checkFreeVipCode", isFree);
            intent.putExtra("showFreeMsg", isShowFreeMsg);
            cxt.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_verify);
        setStatusBarAndNavigation(R.color.white, R.color.black);
        // Missing extras fall back to sign-in mode, a zero code and no message.
        loginStatus = getIntent().getIntExtra("status", 0);
        freeVipCode = getIntent().getIntExtra("checkFreeVipCode", 0);
        showFreeMsg = getIntent().getBooleanExtra("showFreeMsg", false);

        etPhoneNumber = findViewById(R.id.phone_number_edit);
        etSmsCode = findViewById(R.id.sms_code_edit);
        tvSendCode = findViewById(R.id.sms_code_send);
        agreementToggle = findViewById(R.id.agreement_toggle);
        progressBar = findViewById(R.id.pbar_network_error_loading);
        TextView title = findViewById(R.id.title_text);
        TextView verifyButton = findViewById(R.id.verify_button);
        title.setText(loginStatus == 0 ? R.string.phone_verify_login_title : R.string.phone_verify_bind_title);
        verifyButton.setText(loginStatus == 0 ? R.string.phone_verify_login : R.string.phone_verify_bind);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmsCode();
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });
        initAgreementText();
        // Created once and reused by every verify attempt; onDestroy dismisses it.
        privacyDialog = new PrivacyDialog(mActivity, false);
        privacyDialog.setListener(new PrivacyDialog.Listener() {
            @Override
            public void onAgree() {
                agreementToggle.setChecked(true);
                // The box is now checked, so this second verify passes the gate and sends the
                // request.
                verify();
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void initAgreementText() {
        // The titles are wrapped in 《》 once so the same strings appear in the sentence and in the
        // link list, which is how the links find their text.
        String textProtocol = "《" + AppContext.getInstance().getString(R.string.user_agreement) + "》";
        String textService = "《" + AppContext.getInstance().getString(R.string.privacy_agreement) + "》";
        List<PrivacyContentBean> links = new ArrayList<>();
        links.add(TextStyleUtil.link(textProtocol, AppGlobals.userAgreementUrl));
        links.add(TextStyleUtil.link(textService, AppGlobals.privacyAgreementUrl));
        String text = AppContext.getInstance().getString(R.string.phone_number_agreement_des, textProtocol, textService);
        TextView agreementText = findViewById(R.id.agreement_text);
        agreementText.setText(TextStyleUtil.buildLinkText(AppContext.getInstance(), text, 7, links, true));
        // Without LinkMovementMethod the link spans would render but not respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The server checks the number and tells why it refuses one; the button waits out the resend
     * time after a code was sent.
     */
    public final void sendSmsCode() {
        // Disabled at once so a second tap cannot send another request while one is pending.
        tvSendCode.setEnabled(false);
        LoginHelper.sendSmsCode(loginStatus == 0 ? "login" : "bind", etPhoneNumber.getText().toString(),
                new LoginHelper.LoginResultCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.show(R.string.phone_verify_sent);
                        etSmsCode.requestFocus();
                        // 60 × 1000 = 60000 ms, ticking each 1000 ms; the label shows whole
                        // seconds truncated, so 59500 ms left reads 59.
                        countDownTimer = new CountDownTimer(RESEND_SECONDS * 1000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                tvSendCode.setText(getString(R.string.phone_verify_resend, (int) (millisUntilFinished / 1000)));
                            }

                            @Override
                            public void onFinish() {
                                // The button stays disabled through the whole countdown and
                                // re-enables only here.
                                tvSendCode.setText(R.string.phone_verify_send);
                                tvSendCode.setEnabled(true);
                            }
                        }.start();
                    }

                    @Override
                    public void onFailed(String msg) {
                        // Re-enabled at once on failure, with no countdown, and the server's
                        // reason is shown.
                        tvSendCode.setEnabled(true);
                        ToastUtil.show(msg);
                    }
                });
    }

    /**
     * Until the agreement box is checked, only the privacy dialog shows; agreeing there checks the
     * box and verifies again.
     */
    public final void verify() {
        if (!agreementToggle.isChecked()) {
            privacyDialog.show();
            return;
        }
        // Shown before the request; each callback hides it again.
        showProgressBar();
        LoginHelper.UserInfoCallback<User> callback = new LoginHelper.UserInfoCallback<User>() {
            @Override
            public void onSuccess(User user) {
                hideProgressBar();
                // Only a toast here: closing the screen waits for MuteEvent.
                ToastUtil.show(loginStatus == 0 ? R.string.login_success : R.string.bind_success);
            }

            @Override
            public void onError(ApiErrorMessage error) {
                hideProgressBar();
                // A null error gives an empty toast.
                ToastUtil.show(error != null ? error.getMessage() : "");
            }
        };
        // Both fields are sent as typed, untrimmed; the server validates them.
        String mobile = etPhoneNumber.getText().toString();
        String code = etSmsCode.getText().toString();
        if (loginStatus == 0) {
            LoginHelper.loginBySms(mobile, code, callback);
        } else {
            LoginHelper.bindBySms(mobile, code, callback);
        }
    }

    public final void hideProgressBar() {
        // The bar's parent is hidden along with it, since the overlay around the bar is what
        // covers the screen.
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    public final void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so no tick updates the send button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
    }

    /**
     * The sign-in (or bind) succeeded: as in ELoginActivity, a nonzero code closes the screen and
     * reports it, zero shows FreeVipDialog and closes when it is dismissed.
     */
    public void onEventMainThread(MuteEvent event) {
        // MuteEvent(false) is ignored here.
        if (event.muted) {
            // Only the top screen shows the result; if another activity is on top, this one just
            // closes.
            if (ActivityUtils.getTopActivity() == this) {
                if (freeVipCode != 0) {
                    finish();
                    // The screen finishes before the code is posted.
                    EventBus.getDefault().post(new ResultCodeEvent(freeVipCode));
                } else {
                    showProgressBar();
                    FreeVipDialog.show(this, showFreeMsg, new FreeVipDialog.Callback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onDismiss() {
                            // Posted to the main looper so hiding and finishing run on the main
                            // thread once the dismissal callback has returned.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                hideProgressBar();
                                finish();
                            });
                        }
                    });
                }
            } else {
                finish();
            }
        }
    }
}
