/*
 * Gives direct access to the two image views in activity_contact_service, with ids iv_qq and
 * iv_wx, under a FrameLayout root. Either inflate method builds the layout and defers to bind.
 * bind resolves both views or throws a NullPointerException naming the first one not found.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class ActivityContactServiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivQq;

  @NonNull
  public final ImageView ivWx;

  private ActivityContactServiceBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivQq,
      @NonNull ImageView ivWx) {
    this.rootView = rootView;
    this.ivQq = ivQq;
    this.ivWx = ivWx;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contact_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactServiceBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    // Views are checked in field order, so if both are absent only ivQq is reported.
    missingId: {
      id = R.id.iv_qq;
      missingName = "ivQq";
      ImageView ivQq = rootView.findViewById(id);
      if (ivQq == null) {
        break missingId;
      }

      id = R.id.iv_wx;
      missingName = "ivWx";
      ImageView ivWx = rootView.findViewById(id);
      if (ivWx == null) {
        break missingId;
      }

      // The cast requires activity_contact_service to have a FrameLayout as its top element.
      return new ActivityContactServiceBinding((FrameLayout) rootView, ivQq, ivWx);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
