/*
 * Binds the payment-type dialog layout, whose root LinearLayout holds two LinearLayout buttons
 * found by id. inflate creates the tree from R.layout.dialog_choose_pay_type and passes it to
 * bind, which returns an instance only when both buttons are found and otherwise throws.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class DialogChoosePayTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnAlipay;

  @NonNull
  public final LinearLayout btnWechat;

  private DialogChoosePayTypeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnAlipay, @NonNull LinearLayout btnWechat) {
    this.rootView = rootView;
    this.btnAlipay = btnAlipay;
    this.btnWechat = btnWechat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChoosePayTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params for the root, and the view is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChoosePayTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_choose_pay_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChoosePayTypeBinding bind(@NonNull View rootView) {
    // Holds the field name of the view being looked up, reported if it is missing.
    String missingId;
    // If btn_alipay is missing, the break happens with missingId set to btnAlipay, so btn_wechat
    // is not checked and the message names only the first absent view.
    missingId: {
      missingId = "btnAlipay";
      LinearLayout btnAlipay = rootView.findViewById(R.id.btn_alipay);
      if (btnAlipay == null) {
        break missingId;
      }

      missingId = "btnWechat";
      LinearLayout btnWechat = rootView.findViewById(R.id.btn_wechat);
      if (btnWechat == null) {
        break missingId;
      }

      // Casting rootView requires the given tree's root to be a LinearLayout, or
      // ClassCastException is thrown.
      return new DialogChoosePayTypeBinding((LinearLayout) rootView, btnAlipay, btnWechat);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
