/*
 * Runs the screen where a user types a redemption code, sends it to the Api and sees a list of
 * earlier redemptions. onCreate picks a landscape or portrait layout, binds views with
 * ButterKnife, then initViews wires the input field, the list adapter and the listeners, and
 * setupPage hides the progress view, focuses the field and fetches the records. A successful
 * exchange clears the field, appends the returned bean to recordAdapter, re-requests user info and
 * posts a RefreshEvent on EventBus. The progress view is shown before each request and hidden in
 * both of its callbacks.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.KeyboardUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ExchangeCodeBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ExchangeRecordAdapter;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * ARouter registers this activity under this path, so it can be opened by path as well as through
 * startExchangeCode.
 */
@Route(path = "/home/exchangeCode")
public class ExchangeCodeActivity extends UIBaseActivity {
    @BindView(R.id.et_exchange_code)
    public CommonEditText etExchangeCode;
    @BindView(R.id.exchange_button)
    public CommonTextView exchangeBtn;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    @BindView(R.id.exchange_edit_clear)
    public LinearLayout clearLayout;

    @BindView(R.id.tv_exchange_record)
    public TextView tvExchangeRecord;

    /**
     * Not bound by ButterKnife; initRecyclerView looks it up by hand, and it stays null when the
     * inflated layout has no such view.
     */
    public RecyclerView recyclerView;

    /**
     * Stays null whenever recyclerView is null, so every use of it is null-checked.
     */
    public ExchangeRecordAdapter recordAdapter;

    /**
     * A null context is ignored; no extras are put on the intent.
     */
    public static void startExchangeCode(Context context) {
        if (context != null) {
            Intent toExchangeCode = new Intent(context, ExchangeCodeActivity.class);
            context.startActivity(toExchangeCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once here; the layout isn't swapped later unless the activity is
        // recreated.
        if (DeviceUtils.isLandscape(ExchangeCodeActivity.this)) {
            setContentView(R.layout.activity_exchage_code_horizontal);
        } else {
            setContentView(R.layout.activity_exchage_code);
        }

        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);

        // Must follow setContentView, because binding looks views up in the content just set, and
        // must precede initViews, which calls setButtonEnabled on bound fields.
        ButterKnife.bind(this);
        initViews();
        setupPage();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Button state and clear-control visibility always change together; INVISIBLE, unlike GONE,
     * keeps the control's space in the layout.
     */
    public final void setButtonEnabled(boolean enabled) {
        exchangeBtn.setEnabled(enabled);
        if (enabled) {
            exchangeBtn.setBackgroundResource(R.drawable.shape_phonenumber_selected_bg);
            clearLayout.setVisibility(View.VISIBLE);
        } else {
            exchangeBtn.setBackgroundResource(R.drawable.shape_exchange_code_bg);
            clearLayout.setVisibility(View.INVISIBLE);
        }
    }

    public final void exchange() {
        // With no connection it only shows a toast and returns, before the progress view appears
        // and before any request is made.
        if (!Utility.isNetworkConnected(ExchangeCodeActivity.this)
                && !Utility.isNetworkConnected(ExchangeCodeActivity.this)) {
            ToastUtil.show(R.string.network_error_child_text);
            return;
        }

        showProgress();

        // Text is sent as typed, without trimming; the IME Done path also reaches this call even
        // when the field is empty.
        String code = etExchangeCode.getText().toString();
        Api.getInstance().exchangeCode(code).enqueue(new BaseApiListener<ExchangeCodeBean>() {
            @Override
            public void onApiSuccess(ExchangeCodeBean exchangeCodeBean) {
                hideProgress();
                // If any step below throws, the failure toast is shown even though the server
                // reported success.
                try {
                    KeyboardUtils.hideSoftInput(mActivity);
                    loadUserInfo();
                    // Empties the field, which also disables the button and hides the clear
                    // control.
                    clickClearExchangeCode();
                    ToastUtil.show(R.string.exchange_code_success);

                    TrackSdk.onEvent("function_click", "exchange", "success", "", null);

                    // The flag is set on the returned bean before it is added, so the new row is
                    // never marked expired.
                    exchangeCodeBean.setIs_expire(false);
                    if (recordAdapter != null) {
                        recordAdapter.addItem(exchangeCodeBean);
                    }

                    // Lets other EventBus subscribers know to reload their data after a
                    // redemption.
                    EventBus.getDefault().post(new RefreshEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(R.string.exchange_code_fail);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                hideProgress();
                try {
                    // The server's message is preferred; the generic failure string is used only
                    // when no error object arrives.
                    if (error != null) {
                        ToastUtil.show(error.getMessage());
                    } else {
                        ToastUtil.show(R.string.exchange_code_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(R.string.exchange_code_fail);
                }
            }
        });
    }


    /**
     * Hides the parent container as well as the bar, so the whole loading overlay disappears;
     * showProgress reverses both steps.
     */
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View)progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Runs after initViews, so recordAdapter already exists when the loadRecords callback arrives.
     */
    public final void setupPage() {
        hideProgress();
        etExchangeCode.requestFocus();
        KeyboardUtils.showSoftInput(etExchangeCode);

        loadRecords();
    }

    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.rcy_exchange_record);
        if (recyclerView != null) {
            recordAdapter = new ExchangeRecordAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(recordAdapter);
        }
    }

    public final void initViews(){
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((CommonTextView) findViewById(R.id.title_text)).setText(R.string.exchange_code_title);

        // Gives the status area a full-width margin 50 dp high.
        setStatusMargin(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50)));

        // The field starts empty, so the button begins disabled until the watcher sees text.
        setButtonEnabled(false);
        etExchangeCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a single space, enables the button and shows the clear
                // control.
                if (TextUtils.isEmpty(s)) {
                    setButtonEnabled(false);
                } else {
                    setButtonEnabled(true);
                }
            }
        });

        etExchangeCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits the code like the button does; returning
                // false lets the editor's default handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    exchange();
                }
                return false;
            }
        });

        initRecyclerView();
    }

    public final void loadRecords() {
        Api.getInstance().getExchangeRecords().enqueue(new BaseApiListener<List<ExchangeCodeBean>>() {
            @Override
            public void onApiSuccess(List<ExchangeCodeBean> response) {
                // A null or empty list hides the record header and leaves the adapter untouched.
                if (response == null || response.isEmpty()) {
                    tvExchangeRecord.setVisibility(View.GONE);
                    return;
                }
                if (recordAdapter != null) {
                    recordAdapter.setData(response);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // On failure the header is hidden and the error message is shown.
                tvExchangeRecord.setVisibility(View.GONE);
                ToastUtil.show(error.getMessage());
            }
        });
    }

    public final void loadUserInfo() {
        // Both callbacks are empty, so this screen only triggers the request and ignores its
        // outcome.
        LoginHelper.requestUserInfo(new LoginHelper.UserInfoCallback<User>() {
            @Override
            public void onSuccess(User response) {
            }

            @Override
            public void onFailure(ApiErrorMessage error) {
            }
        });
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View)progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Also called directly after a successful exchange, not only on click.
     */
    @OnClick(R.id.exchange_edit_clear)
    public void clickClearExchangeCode() {
        etExchangeCode.setText("");
        clearLayout.setVisibility(View.INVISIBLE);
        setButtonEnabled(false);
    }

    @OnClick(R.id.exchange_button)
    public void clickExchange() {
        exchange();
    }

}
