/*
 * Holds typed references for an item_game_history row: a ScaleListLinearLayout root and tv_date,
 * tv_name and tv_time TextViews. inflate creates the tree from the layout and passes its root to
 * bind, which validates every child before building the immutable holder; callers then read the
 * views through its public fields.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleListLinearLayout;

public final class ItemGameHistoryBinding implements ViewBinding {
  @NonNull
  private final ScaleListLinearLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTime;

  private ItemGameHistoryBinding(@NonNull ScaleListLinearLayout rootView,
      @NonNull TextView tvDate, @NonNull TextView tvName, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvName = tvName;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ScaleListLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGameHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params during inflation; attaching is done by
    // addView below when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_game_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameHistoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
      TextView tvDate = rootView.findViewById(R.id.tv_date);
      if (tvDate == null) {
        missingId = "tvDate";
        break missingId;
      }

      TextView tvName = rootView.findViewById(R.id.tv_name);
      if (tvName == null) {
        missingId = "tvName";
        break missingId;
      }

      TextView tvTime = rootView.findViewById(R.id.tv_time);
      if (tvTime == null) {
        missingId = "tvTime";
        break missingId;
      }

      // Reached only once all three lookups returned non-null; the root is cast to
      // ScaleListLinearLayout and fails with ClassCastException if it is another type.
      return new ItemGameHistoryBinding((ScaleListLinearLayout) rootView, tvDate, tvName, tvTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
