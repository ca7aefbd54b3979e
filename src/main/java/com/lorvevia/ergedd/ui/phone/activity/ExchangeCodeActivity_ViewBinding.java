/*
 * Connects the activity's bound fields to views found in the source view and sends clicks on the
 * exchange button and the clear control to the activity's handlers. The constructor does all
 * lookups and listener setup, and unbind undoes them. Unbind may run only once, because target is
 * cleared on the first call.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.CommonTextView;

public class ExchangeCodeActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  public ExchangeCodeActivity target;

  /**
   * Kept so unbind can remove the click listener from this view.
   */
  public View viewExchangeButton;

  public View viewExchangeClear;

  @UiThread
  public ExchangeCodeActivity_ViewBinding(final ExchangeCodeActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing; the quoted text names the field in that
    // error.
    target.etExchangeCode = Utils.findRequiredViewAsType(source, R.id.et_exchange_code, "field 'etExchangeCode'", CommonEditText.class);
    view = Utils.findRequiredView(source, R.id.exchange_button, "field 'exchangeBtn' and method 'clickExchange'");
    target.exchangeBtn = Utils.castView(view, R.id.exchange_button, "field 'exchangeBtn'", CommonTextView.class);
    viewExchangeButton = view;
    // The debouncing listener ignores a second click that arrives too soon after the first, so
    // rapid taps don't start two exchanges.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickExchange();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.exchange_edit_clear, "field 'clearLayout' and method 'clickClearExchangeCode'");
    target.clearLayout = Utils.castView(view, R.id.exchange_edit_clear, "field 'clearLayout'", LinearLayout.class);
    viewExchangeClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClearExchangeCode();
      }
    });
    target.tvExchangeRecord = Utils.findRequiredViewAsType(source, R.id.tv_exchange_record, "field 'tvExchangeRecord'", TextView.class);
  }

  @Override
  public void unbind() {
    ExchangeCodeActivity target = this.target;
    // A second unbind call throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etExchangeCode = null;
    target.exchangeBtn = null;
    target.progressBar = null;
    target.clearLayout = null;
    target.tvExchangeRecord = null;

    // Removing the listeners stops the views from keeping the activity reachable after unbind.
    viewExchangeButton.setOnClickListener(null);
    viewExchangeButton = null;
    viewExchangeClear.setOnClickListener(null);
    viewExchangeClear = null;
  }
}
