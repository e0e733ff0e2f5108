/*
 * Binds the banner_item_layout root, a FrameLayout, and its two children bannerImage and
 * bannerTitle to final fields; the inflate methods feed bind, which throws at the first child it
 * cannot find.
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
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class BannerItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final TextView bannerTitle;

  private BannerItemLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView bannerImage,
      @NonNull TextView bannerTitle) {
    this.rootView = rootView;
    this.bannerImage = bannerImage;
    this.bannerTitle = bannerTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.banner_item_layout, parent, false);
    // parent must be non-null when attachToParent is true; it is used here unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If R.id.bannerTitle is absent, bannerImage is found, the second lookup breaks with missingId
   * "bannerTitle", and the exception reads "Missing required view with ID: bannerTitle".
   */
  @NonNull
  public static BannerItemLayoutBinding bind(@NonNull View rootView) {
    // Name of the first required view that could not be found
    String missingId;
    missingId: {
      missingId = "bannerImage";
      ImageView bannerImage = rootView.findViewById(R.id.bannerImage);
      if (bannerImage == null) {
        break missingId;
      }

      missingId = "bannerTitle";
      TextView bannerTitle = rootView.findViewById(R.id.bannerTitle);
      if (bannerTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a FrameLayout, else ClassCastException is
      // thrown instead of the missing-view error.
      return new BannerItemLayoutBinding((FrameLayout) rootView, bannerImage, bannerTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
