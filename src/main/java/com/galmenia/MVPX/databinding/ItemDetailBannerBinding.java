/*
 * Builds a typed holder for the item_detail_banner layout, whose FrameLayout root holds a
 * CardView, an ImageView and a TextView found by ID. The two inflate overloads create the tree and
 * defer to bind, so every instance, however it is obtained, has passed the same checks, and the
 * private constructor keeps bind the only way to make one.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class ItemDetailBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final TextView tvName;

  private ItemDetailBannerBinding(@NonNull FrameLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView ivImg, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivImg = ivImg;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root stays detached here even when a parent is given, so addView below is the single
    // place where it gets attached.
    View root = inflater.inflate(R.layout.item_detail_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailBannerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
      CardView cardView = rootView.findViewById(R.id.card_view);
      if (cardView == null) {
        missingId = "cardView";
        break missingId;
      }

      ImageView ivImg = rootView.findViewById(R.id.iv_img);
      if (ivImg == null) {
        missingId = "ivImg";
        break missingId;
      }

      TextView tvName = rootView.findViewById(R.id.tv_name);
      if (tvName == null) {
        missingId = "tvName";
        break missingId;
      }

      return new ItemDetailBannerBinding((FrameLayout) rootView, cardView, ivImg, tvName);
    }
    // Reached only by a break, so missingId is always set; a tree lacking iv_img, for example,
    // fails with "Missing required view with ID: ivImg" after card_view has been found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
