/*
 * Wraps the history list footer, whose LinearLayout root has no bound children, so each instance
 * holds just the root. bind does no lookups; it only checks and casts the view.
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

/**
 * 脚。
 * ViewBinding 绑定类，用于在不使用 DataBinding 声明式绑定的情况下，
 * 以类型安全的方式安全地访问视图。
 */
public final class IncludeHistoryListFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private IncludeHistoryListFooterBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeHistoryListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeHistoryListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_history_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeHistoryListFooterBinding bind(@NonNull View rootView) {
    // With no child lookup to dereference rootView, this check is what turns a null argument into
    // an error; the cast below would accept null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if rootView is not a LinearLayout.
    return new IncludeHistoryListFooterBinding((LinearLayout) rootView);
  }
}
