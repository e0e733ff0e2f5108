/*
 * Binds an item_order_history row, a ScaleListLinearLayout root with tv_amount, tv_date, tv_name
 * and tv_no TextViews, into an immutable holder. inflate produces the tree from the layout and
 * always finishes in bind, which checks the four IDs in the order tv_amount, tv_date, tv_name,
 * tv_no, so a returned holder has no null field.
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

public final class ItemOrderHistoryBinding implements ViewBinding {
  @NonNull
  private final ScaleListLinearLayout rootView;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNo;

  private ItemOrderHistoryBinding(@NonNull ScaleListLinearLayout rootView,
      @NonNull TextView tvAmount, @NonNull TextView tvDate, @NonNull TextView tvName,
      @NonNull TextView tvNo) {
    this.rootView = rootView;
    this.tvAmount = tvAmount;
    this.tvDate = tvDate;
    this.tvName = tvName;
    this.tvNo = tvNo;
  }

  @Override
  @NonNull
  public ScaleListLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form passes no parent and never attaches, leaving placement of the returned
    // root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_order_history, parent, false);
    // Attaching requires a non-null parent; a call with true and a null parent throws
    // NullPointerException here before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderHistoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
      TextView tvAmount = rootView.findViewById(R.id.tv_amount);
      if (tvAmount == null) {
        missingId = "tvAmount";
        break missingId;
      }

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

      TextView tvNo = rootView.findViewById(R.id.tv_no);
      if (tvNo == null) {
        missingId = "tvNo";
        break missingId;
      }

      // The holder keeps the same view references the lookups returned; the cast requires a
      // ScaleListLinearLayout root.
      return new ItemOrderHistoryBinding((ScaleListLinearLayout) rootView, tvAmount, tvDate, tvName,
          tvNo);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
