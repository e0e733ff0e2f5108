/*
 * Binds the account-list item layout, whose root is the project's ScaleListFrameLayout, and
 * exposes one ImageView and three TextViews as non-null fields. inflate creates the root detached
 * and adds it to parent when asked. bind then looks up iv_check, tv_account, tv_name and tv_pwd in
 * that order before constructing the instance.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleListFrameLayout;

/**
 * 账号列表列表项。
 * ViewBinding 绑定类，用于在不使用 DataBinding 声明式绑定的情况下，
 * 以类型安全的方式安全地访问视图。
 */
public final class ItemAccountListBinding implements ViewBinding {
  /**
   * Typed as ScaleListFrameLayout, so getRoot gives callers that widget's own methods without a
   * cast.
   */
  @NonNull
  private final ScaleListFrameLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPwd;

  private ItemAccountListBinding(@NonNull ScaleListFrameLayout rootView, @NonNull ImageView ivCheck,
      @NonNull TextView tvAccount, @NonNull TextView tvName, @NonNull TextView tvPwd) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.tvAccount = tvAccount;
    this.tvName = tvName;
    this.tvPwd = tvPwd;
  }

  @Override
  @NonNull
  public ScaleListFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccountListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAccountListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the item root comes back rather than parent. parent, when given,
    // supplies layout params from the root's layout_ attributes.
    View root = inflater.inflate(R.layout.item_account_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAccountListBinding bind(@NonNull View rootView) {
    // Holds the field name of the current lookup, so snake_case IDs are reported by field name,
    // e.g. tv_pwd as "tvPwd".
    String missingId;
    missingId: {
      missingId = "ivCheck";
      ImageView ivCheck = rootView.findViewById(R.id.iv_check);
      if (ivCheck == null) {
        break missingId;
      }

      missingId = "tvAccount";
      TextView tvAccount = rootView.findViewById(R.id.tv_account);
      if (tvAccount == null) {
        break missingId;
      }

      missingId = "tvName";
      TextView tvName = rootView.findViewById(R.id.tv_name);
      if (tvName == null) {
        break missingId;
      }

      missingId = "tvPwd";
      TextView tvPwd = rootView.findViewById(R.id.tv_pwd);
      if (tvPwd == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScaleListFrameLayout.
      return new ItemAccountListBinding((ScaleListFrameLayout) rootView, ivCheck, tvAccount, tvName,
          tvPwd);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
