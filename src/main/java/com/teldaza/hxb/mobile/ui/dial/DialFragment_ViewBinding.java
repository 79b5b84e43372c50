package com.teldaza.hxb.mobile.ui.dial;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldaza.hxb.mobile.R;

/**
 * Connects the keypad, delete and call buttons of a DialFragment view to its handler methods. Call
 * unbind() before the view is dropped so the listeners stop pointing at the fragment.
 */
public final class DialFragment_ViewBinding implements Unbinder {
  private DialFragment target;

  private View view7f090064;

  private View view7f090065;

  private View view7f090066;

  private View view7f090067;

  private View view7f090068;

  private View view7f090069;

  private View view7f09006a;

  private View view7f09006b;

  private View view7f09006c;

  private View view7f090063;

  private View view7f09006d;

  private View view7f09006e;

  private View view7f090062;

  private View view7f090061;

  @UiThread
  public DialFragment_ViewBinding(final DialFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the string names the handler in
    // that error. All twelve keys share onDialButtonClick, so the handler must tell them apart by
    // the View it receives.
    view = Utils.findRequiredView(source, R.id.button_dial_1, "method 'onDialButtonClick'");
    view7f090064 = view;
    // The debouncing is shared by every such listener. Two taps in the same frame count once, even
    // on different keys.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_2, "method 'onDialButtonClick'");
    view7f090065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_3, "method 'onDialButtonClick'");
    view7f090066 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_4, "method 'onDialButtonClick'");
    view7f090067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_5, "method 'onDialButtonClick'");
    view7f090068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_6, "method 'onDialButtonClick'");
    view7f090069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_7, "method 'onDialButtonClick'");
    view7f09006a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_8, "method 'onDialButtonClick'");
    view7f09006b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_9, "method 'onDialButtonClick'");
    view7f09006c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_asterisk, "method 'onDialButtonClick'");
    view7f090063 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_0, "method 'onDialButtonClick'");
    view7f09006d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_pound, "method 'onDialButtonClick'");
    view7f09006e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_delete, "method 'onDialDeleteButtonClick' and method 'onDialDeleteButtonLongClick'");
    view7f090062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialDeleteButtonClick(p0);
      }
    });
    // Returning true consumes the long press, so the delete click handler does not also fire when
    // the finger lifts.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onDialDeleteButtonLongClick(p0);
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dial_call, "method 'onDialCallButtonClick'");
    view7f090061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialCallButtonClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind() throws instead of doing nothing, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners captured the constructor's target parameter, not the field. Clearing them is
    // what actually lets go of the fragment.
    view7f090064.setOnClickListener(null);
    view7f090064 = null;
    view7f090065.setOnClickListener(null);
    view7f090065 = null;
    view7f090066.setOnClickListener(null);
    view7f090066 = null;
    view7f090067.setOnClickListener(null);
    view7f090067 = null;
    view7f090068.setOnClickListener(null);
    view7f090068 = null;
    view7f090069.setOnClickListener(null);
    view7f090069 = null;
    view7f09006a.setOnClickListener(null);
    view7f09006a = null;
    view7f09006b.setOnClickListener(null);
    view7f09006b = null;
    view7f09006c.setOnClickListener(null);
    view7f09006c = null;
    view7f090063.setOnClickListener(null);
    view7f090063 = null;
    view7f09006d.setOnClickListener(null);
    view7f09006d = null;
    view7f09006e.setOnClickListener(null);
    view7f09006e = null;
    // The delete button has both a click and a long-click listener, and both must be removed.
    view7f090062.setOnClickListener(null);
    view7f090062.setOnLongClickListener(null);
    view7f090062 = null;
    view7f090061.setOnClickListener(null);
    view7f090061 = null;
  }
}
