/*
 * Binds the payment result dialog layout: an OK TextView and a subtitle TextView inside a
 * LinearLayout root. inflate creates the view from R.layout.dialog_pay_result and passes it to
 * bind. bind accepts any tree whose root is a LinearLayout containing both ids.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class DialogPayResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView tvSubTitle;

  private DialogPayResultBinding(@NonNull LinearLayout rootView, @NonNull TextView btnOk,
      @NonNull TextView tvSubTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvSubTitle = tvSubTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPayResultBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params are generated for the root and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPayResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is this layout's root, which bind
    // expects.
    View root = inflater.inflate(R.layout.dialog_pay_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPayResultBinding bind(@NonNull View rootView) {
    // Holds the field name of the view being looked up, reported if it is missing.
    String missingId;
    // Lookup order is btnOk, then tvSubTitle. If both are missing, the exception reports only
    // btnOk.
    missingId: {
      missingId = "btnOk";
      TextView btnOk = rootView.findViewById(R.id.btn_ok);
      if (btnOk == null) {
        break missingId;
      }

      missingId = "tvSubTitle";
      TextView tvSubTitle = rootView.findViewById(R.id.tv_subTitle);
      if (tvSubTitle == null) {
        break missingId;
      }

      // Only reached after both lookups succeed, so neither field is null.
      return new DialogPayResultBinding((LinearLayout) rootView, btnOk, tvSubTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
