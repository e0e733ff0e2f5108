/*
 * Binds the views of activity_exchange_history, a RecyclerView and a total-count text, under a
 * FrameLayout root. Callers either inflate the layout through inflate, which then calls bind, or
 * pass an already inflated root to bind directly. bind fails fast with a NullPointerException when
 * a required id is absent.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class ActivityExchangeHistoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvTotalCount;

  private ActivityExchangeHistoryBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvTotalCount) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.tvTotalCount = tvTotalCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout instance that was passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityExchangeHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExchangeHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is added by hand afterwards, so a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_exchange_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExchangeHistoryBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    missingId: {
      id = R.id.recyclerView;
      missingName = "recyclerView";
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when recyclerView was found; if tv_total_count is missing, the message names
      // tvTotalCount.
      id = R.id.tv_total_count;
      missingName = "tvTotalCount";
      TextView tvTotalCount = rootView.findViewById(id);
      if (tvTotalCount == null) {
        break missingId;
      }

      return new ActivityExchangeHistoryBinding((FrameLayout) rootView, recyclerView, tvTotalCount);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
