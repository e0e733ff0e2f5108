/*
 * Binds the item_vip_shelves layout to a holder with a FrameLayout root and six children: an
 * fl_layout FrameLayout, a tv_crossedPrice StrikeTextView and tv_logo_desc, tv_name, tv_price and
 * tv_unit TextViews. inflate builds the tree and passes its root to bind, which resolves the IDs
 * in that order; the private constructor runs only when all six are present, so callers can use
 * every field without null checks.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.StrikeTextView;

public final class ItemVipShelvesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flLayout;

  @NonNull
  public final StrikeTextView tvCrossedPrice;

  @NonNull
  public final TextView tvLogoDesc;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvUnit;

  private ItemVipShelvesBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flLayout,
      @NonNull StrikeTextView tvCrossedPrice, @NonNull TextView tvLogoDesc,
      @NonNull TextView tvName, @NonNull TextView tvPrice, @NonNull TextView tvUnit) {
    this.rootView = rootView;
    this.flLayout = flLayout;
    this.tvCrossedPrice = tvCrossedPrice;
    this.tvLogoDesc = tvLogoDesc;
    this.tvName = tvName;
    this.tvPrice = tvPrice;
    this.tvUnit = tvUnit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipShelvesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVipShelvesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given, layout params come from it while the root stays detached; addView below
    // attaches it only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_vip_shelves, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipShelvesBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
      FrameLayout flLayout = rootView.findViewById(R.id.fl_layout);
      if (flLayout == null) {
        missingId = "flLayout";
        break missingId;
      }

      // The generic lookup casts to StrikeTextView, so a view under this ID that is not a
      // StrikeTextView throws ClassCastException instead of reaching the null check.
      StrikeTextView tvCrossedPrice = rootView.findViewById(R.id.tv_crossedPrice);
      if (tvCrossedPrice == null) {
        missingId = "tvCrossedPrice";
        break missingId;
      }

      TextView tvLogoDesc = rootView.findViewById(R.id.tv_logo_desc);
      if (tvLogoDesc == null) {
        missingId = "tvLogoDesc";
        break missingId;
      }

      TextView tvName = rootView.findViewById(R.id.tv_name);
      if (tvName == null) {
        missingId = "tvName";
        break missingId;
      }

      TextView tvPrice = rootView.findViewById(R.id.tv_price);
      if (tvPrice == null) {
        missingId = "tvPrice";
        break missingId;
      }

      TextView tvUnit = rootView.findViewById(R.id.tv_unit);
      if (tvUnit == null) {
        missingId = "tvUnit";
        break missingId;
      }

      return new ItemVipShelvesBinding((FrameLayout) rootView, flLayout, tvCrossedPrice, tvLogoDesc,
          tvName, tvPrice, tvUnit);
    }
    // For example, a layout lacking tv_price but holding the first four views fails with "Missing
    // required view with ID: tvPrice".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
