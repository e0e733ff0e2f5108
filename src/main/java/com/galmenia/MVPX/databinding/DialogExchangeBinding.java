/*
 * Binds the exchange dialog layout, exposing an EditText for a code and cancel and OK TextViews
 * beneath a LinearLayout root. inflate builds the tree from R.layout.dialog_exchange and hands it
 * to bind. bind is the only place instances are constructed, and it does so only after finding all
 * three children.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class DialogExchangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final EditText etCode;

  private DialogExchangeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnOk, @NonNull EditText etCode) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etCode = etCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExchangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExchangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_exchange, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExchangeBinding bind(@NonNull View rootView) {
    // Holds the field name of the view being looked up, reported if it is missing.
    String missingId;
    // Checked in the order btnCancel, btnOk, etCode. A break leaves missingId naming the first
    // view that findViewById could not find.
    missingId: {
      missingId = "btnCancel";
      TextView btnCancel = rootView.findViewById(R.id.btn_cancel);
      if (btnCancel == null) {
        break missingId;
      }

      missingId = "btnOk";
      TextView btnOk = rootView.findViewById(R.id.btn_ok);
      if (btnOk == null) {
        break missingId;
      }

      missingId = "etCode";
      EditText etCode = rootView.findViewById(R.id.et_code);
      if (etCode == null) {
        break missingId;
      }

      // Every argument here is non-null, matching the @NonNull fields. The cast fails if the root
      // is not a LinearLayout.
      return new DialogExchangeBinding((LinearLayout) rootView, btnCancel, btnOk, etCode);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
