/*
 * Binds ELoginActivity's views and its one click handler from an inflated layout in the
 * constructor, and undoes all of it in unbind. The constructor assigns nine view fields on the
 * target, and it also keeps the other-mode button locally because that button is the only view
 * given a listener. unbind can run only once: it nulls the target, the nine fields and that
 * listener.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

/**
 * Connects the annotated fields and the click handler of ELoginActivity to views in the inflated
 * layout.
 */
public class ELoginActivity_ViewBinding implements Unbinder {
  public ELoginActivity target;

  /**
   * Kept here only so unbind can remove the click listener it was given, since the target's own
   * field is cleared first.
   */
  public View viewOtherModeButton;

  @UiThread
  public ELoginActivity_ViewBinding(final ELoginActivity target, View source) {
    // Non-null from construction until unbind; unbind uses it to tell whether the bindings are
    // still live.
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view has another type,
    // with the quoted field name in the message.
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.login_phone_number, "field 'tvPhoneNumber'", CommonTextView.class);
    target.tvSlogan = Utils.findRequiredViewAsType(source, R.id.login_slogan, "field 'tvSlogan'", CommonTextView.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginBtn'", CommonTextView.class);
    target.loginLoading = Utils.findRequiredViewAsType(source, R.id.login_loading, "field 'loginLoading'", ProgressBar.class);
    target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.login_agreement, "field 'tvAgreement'", CommonTextView.class);
    target.agreementToggle = Utils.findRequiredViewAsType(source, R.id.login_agreement_toggle, "field 'agreementToggle'", CheckBox.class);
    // One lookup serves both the field and the click handler, so the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.login_other_mode_button, "field 'otherLoginMode' and method 'clickOtherModeBtn'");
    target.otherLoginMode = Utils.castView(view, R.id.login_other_mode_button, "field 'otherLoginMode'", CommonTextView.class);
    viewOtherModeButton = view;
    // The debouncing listener drops repeated taps that arrive before it re-arms, so a quick double
    // tap calls clickOtherModeBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOtherModeBtn();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'loginLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ELoginActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPhoneNumber = null;
    target.tvSlogan = null;
    target.loginBtn = null;
    target.loginLoading = null;
    target.tvAgreement = null;
    target.agreementToggle = null;
    target.otherLoginMode = null;
    target.progressBar = null;
    target.loginLayout = null;

    // The listener holds the final target, so it is removed to drop the button's reference to the
    // activity.
    viewOtherModeButton.setOnClickListener(null);
    viewOtherModeButton = null;
  }
}
