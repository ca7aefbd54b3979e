/*
 * Binds six TextView fields of VerticalPlayerFunctionView to views found by id under a given root,
 * and clears them again in unbind. The one-argument constructor searches inside the target view
 * itself.
 */
package com.lorvevia.ergedd.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

/**
 * Connects the annotated fields of VerticalPlayerFunctionView to the views of its inflated
 * layout.
 */
public class VerticalPlayerFunctionView_ViewBinding implements Unbinder {
  public VerticalPlayerFunctionView target;

  @UiThread
  public VerticalPlayerFunctionView_ViewBinding(VerticalPlayerFunctionView target) {
    // The target is itself the View searched for the ids.
    this(target, target);
  }

  @UiThread
  public VerticalPlayerFunctionView_ViewBinding(VerticalPlayerFunctionView target, View source) {
    this.target = target;
    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // is not a TextView, so a mismatched layout fails when binding, not later.
    target.tvVerticalPlaySpeed = Utils.findRequiredViewAsType(source, R.id.tv_vertical_play_speed, "field 'tvVerticalPlaySpeed'", TextView.class);
    target.tvVerticalPlayAudio = Utils.findRequiredViewAsType(source, R.id.tv_vertical_play_audio, "field 'tvVerticalPlayAudio'", TextView.class);
    target.tvVerticalPlayRepeat = Utils.findRequiredViewAsType(source, R.id.tv_vertical_play_repeat, "field 'tvVerticalPlayRepeat'", TextView.class);
    target.tvVerticalPlaySubtitle = Utils.findRequiredViewAsType(source, R.id.tv_vertical_play_subtitle, "field 'tvVerticalPlaySubtitle'", TextView.class);
    target.tvVerticalPlayFollow = Utils.findRequiredViewAsType(source, R.id.tv_vertical_play_follow, "field 'tvVerticalPlayFollow'", TextView.class);
    target.tvVerticalPlayAi = Utils.findRequiredViewAsType(source, R.id.tv_vertical_play_ai, "field 'tvVerticalPlayAi'", TextView.class);
  }

  @Override
  public void unbind() {
    VerticalPlayerFunctionView target = this.target;
    // The target field doubles as the bound flag, so a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting the fields to null drops the target's references to the views.
    this.target = null;
    target.tvVerticalPlaySpeed = null;
    target.tvVerticalPlayAudio = null;
    target.tvVerticalPlayRepeat = null;
    target.tvVerticalPlaySubtitle = null;
    target.tvVerticalPlayFollow = null;
    target.tvVerticalPlayAi = null;
  }
}
