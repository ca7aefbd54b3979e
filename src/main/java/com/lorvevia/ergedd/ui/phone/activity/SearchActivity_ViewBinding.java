/*
 * Binds SearchActivity's view fields to the views of its already inflated layout and sends four
 * clicks (back, clear, search, delete history) to the activity's methods. The constructor looks up
 * each required id under the source view, casts it to the field's type and stores it on the
 * activity. It also keeps the four clickable views in its own fields so that unbind can detach
 * their listeners. unbind nulls every field it set and works only once: a second call throws. The
 * constructor must run after the layout is inflated, because each lookup fails with an exception
 * for a missing id.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.ReflowContainerView;

/**
 * Connects the annotated fields and click handlers of SearchActivity to views in the inflated
 * layout.
 */
public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a second unbind is
   * detected.
   */
  public SearchActivity target;

  /**
   * Each of these four views is kept only so that unbind can remove its click listener and drop
   * the reference.
   */
  public View viewTitleBack;

  public View viewClear;

  public View viewSearch;

  public View viewDeleteHistory;

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method, so a failed lookup reports
    // everything that depends on this id.
    view = Utils.findRequiredView(source, R.id.title_back, "field 'backBtn' and method 'clickBack'");
    target.backBtn = Utils.castView(view, R.id.title_back, "field 'backBtn'", ImageView.class);
    viewTitleBack = view;
    // Butterknife's debouncing listener ignores further clicks on any debouncing listener until
    // the main thread has run again. A quick double tap therefore calls clickBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    // Views that have no click method are looked up and cast in one step.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", CommonEditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'clickClear'");
    // ivClear is cast to plain View, so any view class in the layout is accepted for this id.
    target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", View.class);
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClear();
      }
    });
    target.albumList = Utils.findRequiredViewAsType(source, R.id.rcy_album, "field 'albumList'", RecyclerView.class);
    target.recommendList = Utils.findRequiredViewAsType(source, R.id.search_recommond_list, "field 'recommendList'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.search_empty_layout, "field 'emptyLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'clickSearch'");
    target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", CommonTextView.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSearch();
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.local_search_del_layout, "field 'deleteLocalSearchHistory' and method 'clickDeleteLocalSearch'");
    target.deleteLocalSearchHistory = Utils.castView(view, R.id.local_search_del_layout, "field 'deleteLocalSearchHistory'", LinearLayout.class);
    viewDeleteHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeleteLocalSearch();
      }
    });
    target.historyRecord = Utils.findRequiredViewAsType(source, R.id.local_history_record, "field 'historyRecord'", ReflowContainerView.class);
    target.historySearchLayout = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'historySearchLayout'", LinearLayout.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Clearing target first makes any later call fail here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.etSearch = null;
    target.ivClear = null;
    target.albumList = null;
    target.recommendList = null;
    target.emptyLayout = null;
    target.tvSearch = null;
    target.titleLayout = null;
    target.deleteLocalSearchHistory = null;
    target.historyRecord = null;
    target.historySearchLayout = null;
    target.mErrorView = null;
    target.progressBar = null;

    // Removing the listeners means the views no longer hold callbacks that reference the old
    // activity.
    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewDeleteHistory.setOnClickListener(null);
    viewDeleteHistory = null;
  }
}
