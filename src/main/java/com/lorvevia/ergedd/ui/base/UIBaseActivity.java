package com.lorvevia.ergedd.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import de.greenrobot.event.EventBus;

/**
 * Base of every screen. It keeps the screen in mActivity, registers the screen with EventBus when
 * the screen declares onEvent* handlers (EventBus 2 refuses a subscriber without any), reports
 * network changes to onNetworkChanged, and sets up the status and navigation bars.
 */
public class UIBaseActivity extends AppCompatActivity {

    public Activity mActivity;

    private final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            onNetworkChanged(false, NetworkUtils.NetworkType.NETWORK_NO.ordinal());
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            onNetworkChanged(true, networkType.ordinal());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        if (hasEventHandlers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    protected void onDestroy() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The names EventBus 2 subscribes: public, one parameter, starting with "onEvent".
     */
    private boolean hasEventHandlers() {
        for (Class<?> c = getClass(); c != UIBaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().startsWith("onEvent") && method.getParameterTypes().length == 1
                        && Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * connected is false when the network is lost; type is the ordinal of blankj's NetworkType.
     */
    public void onNetworkChanged(boolean connected, int type) {
    }

    /**
     * The name this screen shows its content under.
     */
    public String getDataName() {
        return String.valueOf(getTitle());
    }

    /**
     * Transparent status bar with dark icons; the content runs under it.
     */
    public void setStatusBarAndNavigation() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
    }

    public void setStatusBarAndNavigation(int statusBarColor, int navigationBarColor) {
        ImmersionBar.with(this)
                .statusBarColor(statusBarColor)
                .navigationBarColor(navigationBarColor)
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * Gives the title bar (R.id.title_layout) these layout params, with a top margin of the status
     * bar's height so the bar sits below it.
     */
    public void setStatusMargin(ViewGroup.LayoutParams params) {
        View titleLayout = findViewById(R.id.title_layout);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = ImmersionBar.getStatusBarHeight(this);
        }
        titleLayout.setLayoutParams(params);
    }

    /**
     * Quits the app: every open screen is finished.
     */
    public void stopApp() {
        ActivityUtils.finishAllActivities();
    }
}
