/*
 * Base fragment that inflates the layout from getLayoutId, drops double clicks before passing
 * clicks to onChildClick, and reference-counts a loading dialog for HTTP callbacks. Its static
 * dialog field is shared by all fragments and is separate from the one in BaseActivity.
 */
package com.dorbetor.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.ui.dialog.LoadingDialog;

import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, OnHttpListener {

  public abstract int getLayoutId();

  public abstract void onChildClick(View view);

  /**
   * Requests started and not yet finished by this fragment.
   */
  private int loadingCount = 0;

  private static LoadingDialog loadingDialog;

  /**
   * Accepts null, in which case nothing happens.
   */
  protected void clearList(List list) {
    if (list != null) {
      list.clear();
    }
  }

  /**
   * 请求需要一次loading
   */
  @Override
  public void onRequestStart() {
    loadingCount++;
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog();
      loadingDialog.show(getFragmentManager(), "loadingDialog");
    }
  }

  /**
   * 请求需要消失一个loading
   */
  @Override
  public void onRequestFinish() {
    // The count stops at zero, so extra finish calls cannot push it negative.
    if (loadingCount > 0) {
      loadingCount--;
    }
    if (loadingCount == 0) {
      dismissLoading();
    }
  }

  private void dismissLoading() {
    // The field is cleared only when the dialog is attached.
    if (loadingDialog != null && loadingDialog.isAdded()) {
      loadingDialog.dismissAllowingStateLoss();
      loadingDialog = null;
    }
  }

  @Override
  public void onClick(View view) {
    if (CommboUtil.isDoubleClick()) {
      return;
    }
    onChildClick(view);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The view is not attached to the container here; the fragment manager adds it.
    return inflater.inflate(getLayoutId(), container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
