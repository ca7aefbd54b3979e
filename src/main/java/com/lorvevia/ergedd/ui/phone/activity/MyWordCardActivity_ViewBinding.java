/*
 * Binds eight views of MyWordCardActivity by id in the constructor and nulls them all in unbind;
 * no listeners are attached, so unbinding only clears fields.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.WordCardNavView;

/**
 * Connects the annotated fields of MyWordCardActivity to views in the inflated layout.
 */
public class MyWordCardActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it as the marker that bindings are live.
     */
    public MyWordCardActivity target;

    @UiThread
    public MyWordCardActivity_ViewBinding(MyWordCardActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source or the view is not of the given type,
        // naming the field in the message.
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
        target.navView = Utils.findRequiredViewAsType(source, R.id.smart_top_bar_layout, "field 'navView'", WordCardNavView.class);
        target.mContainerPager = Utils.findRequiredViewAsType(source, R.id.pager_fragment_video_container, "field 'mContainerPager'", SupportViewPagerFixed.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
        target.mErrorImage = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImage'", ImageView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    }

    @Override
    public void unbind() {
        MyWordCardActivity target = this.target;
        // Unbinding twice throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a failure partway through still leaves the binding marked
        // as unbound.
        this.target = null;

        target.titleLayout = null;
        target.navView = null;
        target.mContainerPager = null;
        target.progressBar = null;
        target.mErrorView = null;
        target.contentLayout = null;
        target.mErrorImage = null;
        target.mErrorTextView = null;
    }
}
