/*
 * Wraps the page-bottom layout, whose FrameLayout root has no bound children. bind checks the view
 * for null and casts it, and getRoot returns it typed as FrameLayout.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

/**
 * 页面底部布局。
 * ViewBinding 绑定类，用于在不使用 DataBinding 声明式绑定的情况下，
 * 以类型安全的方式安全地访问视图。
 */
public final class IncludePageBottomABBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private IncludePageBottomABBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePageBottomABBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludePageBottomABBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is include_page_bottom_a_b. It is inflated detached, then added to
    // parent only when asked.
    View root = inflater.inflate(R.layout.include_page_bottom_a_b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludePageBottomABBinding bind(@NonNull View rootView) {
    // No child lookup dereferences rootView, so this check is the only guard keeping a null root
    // out of the constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new IncludePageBottomABBinding((FrameLayout) rootView);
  }
}
