/*
 * Holds typed references to the views of activity_account_add: a submit button and three text
 * inputs under a FrameLayout root. inflate builds the layout and passes it to bind. bind looks up
 * each view by id and either returns a complete binding or throws.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleLinearLayout;

public final class ActivityAccountAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScaleLinearLayout btnSubmit;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etRemark;

  private ActivityAccountAddBinding(@NonNull FrameLayout rootView,
      @NonNull ScaleLinearLayout btnSubmit, @NonNull EditText etAccount,
      @NonNull EditText etPassword, @NonNull EditText etRemark) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etAccount = etAccount;
    this.etPassword = etPassword;
    this.etRemark = etRemark;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done separately below. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_account_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountAddBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    // Each lookup records its id and field name before searching, so when a view is missing, the
    // break leaves missingName set to that view. For example, with no et_account the error reads
    // Missing required view with ID: etAccount.
    missingId: {
      id = R.id.btn_submit;
      missingName = "btnSubmit";
      ScaleLinearLayout btnSubmit = rootView.findViewById(id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.et_account;
      missingName = "etAccount";
      EditText etAccount = rootView.findViewById(id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_password;
      missingName = "etPassword";
      EditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_remark;
      missingName = "etRemark";
      EditText etRemark = rootView.findViewById(id);
      if (etRemark == null) {
        break missingId;
      }

      // The layout's root must itself be a FrameLayout, or this cast fails.
      return new ActivityAccountAddBinding((FrameLayout) rootView, btnSubmit, etAccount, etPassword,
          etRemark);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
