/*
 * Base dialog fragment whose subclasses supply a layout id and a click handler for their own
 * views. A single flag, off by default and set through setCancelableOnTouchOutside after
 * super.onCreate, controls whether back, a touch outside, or a click on root_view closes the
 * dialog. The close listener is called whether the dialog is dismissed or cancelled. show does
 * nothing when a fragment with the same tag is already in the manager.
 */
package com.dorbetor.ui.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetor.R;
import com.dorbetor.tool.CommboUtil;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

  protected abstract int getLayoutId();

  protected abstract void onChildClick(View view);

  /**
   * Must be set before onCreateView runs, because that is when root_view gets its click listener.
   */
  private boolean cancelOnTouchOutside = false;

  private OnDialogClosedListener closeListener;

  public void setOnDialogClosedListener(OnDialogClosedListener listener) {
    this.closeListener = listener;
  }

  /**
   * setCancelable also decides whether the back key can close the dialog.
   */
  protected void setCancelableOnTouchOutside(boolean cancelOnTouchOutside) {
    this.cancelOnTouchOutside = cancelOnTouchOutside;
    setCancelable(this.cancelOnTouchOutside);
  }

  @Override
  public void dismiss() {
    // Dismisses even after the state has been saved, then tells the listener.
    dismissAllowingStateLoss();
    if (closeListener != null) {
      closeListener.onDialogClosed();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Back, or a touch outside, closes the dialog without dismiss, so the listener is told here.
    super.onCancel(dialog);
    if (closeListener != null) {
      closeListener.onDialogClosed();
    }
  }

  @Override
  public void onClick(View view) {
    if (CommboUtil.isDoubleClick()) {
      return;
    }
    switch (view.getId()) {
      case R.id.root_view:
        dismiss();
        break;
      // Clicks inside the content end here and do nothing; because this view has its own listener,
      // they do not reach root_view and close the dialog.
      case R.id.content_layout:
        break;
      default:
        onChildClick(view);
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelableOnTouchOutside(false);
    setStyle(STYLE_NORMAL, R.style.DialogTheme);
  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    View rootView = view.findViewById(R.id.root_view);
    // Listeners are attached only when closing from outside is allowed.
    if (rootView != null && cancelOnTouchOutside) {
      rootView.setOnClickListener(this);
      View contentLayout = view.findViewById(R.id.content_layout);
      if (contentLayout != null) {
        contentLayout.setOnClickListener(this);
      }
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Applied in onViewCreated, after the dialog has been created.
    getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
  }


  @Override
  public void show(FragmentManager manager, String tag) {
    //避免重复弹框
    if (manager.findFragmentByTag(tag) == null) {
      super.show(manager, tag);
    }
  }

  /**
   * Called once for each dismiss or cancel.
   */
  public interface OnDialogClosedListener {
    void onDialogClosed();
  }

}
