/*
 * Connects RadioActivity's annotated fields to views in the given layout and routes playTrigger
 * clicks to onClicked. unbind reverses this by nulling those fields and the click listener, and it
 * can run only once.
 */
package com.talvarel.nb_sraddha_tv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RadioActivity_ViewBinding<T extends RadioActivity> implements Unbinder {
  protected T target;

  private View triggerView;

  @UiThread
  public RadioActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout, so binding fails at once
    // rather than leaving a null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.playTrigger, "field 'trigger' and method 'onClicked'");
    target.trigger = Utils.castView(view, R.id.playTrigger, "field 'trigger'", ImageButton.class);
    triggerView = view;
    // Clicks pass through DebouncingOnClickListener, which ignores a click arriving before the
    // previous one has been handled, and then call onClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClicked();
      }
    });
    target.textView = Utils.findRequiredViewAsType(source, R.id.name, "field 'textView'", TextView.class);
    target.subPlayer = Utils.findRequiredView(source, R.id.sub_player, "field 'subPlayer'");
    target.offBTN = Utils.findRequiredView(source, R.id.offBtn, "field 'offBTN'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.trigger = null;
    target.textView = null;
    target.subPlayer = null;
    target.offBTN = null;

    triggerView.setOnClickListener(null);
    triggerView = null;

    this.target = null;
  }
}
