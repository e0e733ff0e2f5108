/*
 * Binds the recommend-screen layout, whose root is a NestedScrollView, exposing a Banner and
 * twenty-four card, image and text views as non-null typed fields. Both inflate overloads end in
 * bind, which checks each child in field order and passes all of them to the private constructor
 * in one call. The views come in suffixed groups: each of 12, 13 and 21 to 24 has a CardView, an
 * ImageView and a tvLine TextView. Only 21 to 24 also have a date TextView.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.youth.banner.Banner;

/**
 * 推荐 Fragment。
 * ViewBinding 绑定类，用于在不使用 DataBinding 声明式绑定的情况下，
 * 以类型安全的方式安全地访问视图。
 */
public final class FragmentRecommendBinding implements ViewBinding {
  /**
   * Typed as NestedScrollView so getRoot hands callers the scroll container directly, e.g. to
   * scroll it, without a cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed as the banner library's Banner class so callers configure it through that class's own
   * API. Binding fails at the first step if the layout has no view with ID banner.
   */
  @NonNull
  public final Banner banner;

  /**
   * cvBanner and cvLine2More are cards with no image or text field of the same suffix; only the
   * card views themselves are bound.
   */
  @NonNull
  public final CardView cvBanner;

  /**
   * Cards cvLine12 through cvLine24 each pair with the ImageView and TextView of the same suffix
   * declared below. bind looks up all cards first, then images, then dates and texts.
   */
  @NonNull
  public final CardView cvLine12;

  @NonNull
  public final CardView cvLine13;

  @NonNull
  public final CardView cvLine21;

  @NonNull
  public final CardView cvLine22;

  @NonNull
  public final CardView cvLine23;

  @NonNull
  public final CardView cvLine24;

  @NonNull
  public final CardView cvLine2More;

  @NonNull
  public final ImageView ivLine12;

  @NonNull
  public final ImageView ivLine13;

  @NonNull
  public final ImageView ivLine21;

  @NonNull
  public final ImageView ivLine22;

  @NonNull
  public final ImageView ivLine23;

  @NonNull
  public final ImageView ivLine24;

  @NonNull
  public final TextView tvDate21;

  @NonNull
  public final TextView tvDate22;

  @NonNull
  public final TextView tvDate23;

  @NonNull
  public final TextView tvDate24;

  @NonNull
  public final TextView tvLine12;

  @NonNull
  public final TextView tvLine13;

  @NonNull
  public final TextView tvLine21;

  @NonNull
  public final TextView tvLine22;

  @NonNull
  public final TextView tvLine23;

  @NonNull
  public final TextView tvLine24;

  /**
   * Takes the root and all twenty-five children in the same order bind finds them. Adding a view
   * means changing its field, parameter, assignment and lookup together.
   */
  private FragmentRecommendBinding(@NonNull NestedScrollView rootView, @NonNull Banner banner,
      @NonNull CardView cvBanner, @NonNull CardView cvLine12, @NonNull CardView cvLine13,
      @NonNull CardView cvLine21, @NonNull CardView cvLine22, @NonNull CardView cvLine23,
      @NonNull CardView cvLine24, @NonNull CardView cvLine2More, @NonNull ImageView ivLine12,
      @NonNull ImageView ivLine13, @NonNull ImageView ivLine21, @NonNull ImageView ivLine22,
      @NonNull ImageView ivLine23, @NonNull ImageView ivLine24, @NonNull TextView tvDate21,
      @NonNull TextView tvDate22, @NonNull TextView tvDate23, @NonNull TextView tvDate24,
      @NonNull TextView tvLine12, @NonNull TextView tvLine13, @NonNull TextView tvLine21,
      @NonNull TextView tvLine22, @NonNull TextView tvLine23, @NonNull TextView tvLine24) {
    this.rootView = rootView;
    this.banner = banner;
    this.cvBanner = cvBanner;
    this.cvLine12 = cvLine12;
    this.cvLine13 = cvLine13;
    this.cvLine21 = cvLine21;
    this.cvLine22 = cvLine22;
    this.cvLine23 = cvLine23;
    this.cvLine24 = cvLine24;
    this.cvLine2More = cvLine2More;
    this.ivLine12 = ivLine12;
    this.ivLine13 = ivLine13;
    this.ivLine21 = ivLine21;
    this.ivLine22 = ivLine22;
    this.ivLine23 = ivLine23;
    this.ivLine24 = ivLine24;
    this.tvDate21 = tvDate21;
    this.tvDate22 = tvDate22;
    this.tvDate23 = tvDate23;
    this.tvDate24 = tvDate24;
    this.tvLine12 = tvLine12;
    this.tvLine13 = tvLine13;
    this.tvLine21 = tvLine21;
    this.tvLine22 = tvLine22;
    this.tvLine23 = tvLine23;
    this.tvLine24 = tvLine24;
  }

  /**
   * Narrows the ViewBinding return type so callers get the NestedScrollView without casting.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecommendBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are dropped and whoever adds it
    // later must supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned view is this layout's root, which
    // bind needs. parent is still passed so layout params come from that root's layout_
    // attributes.
    View root = inflater.inflate(R.layout.fragment_recommend, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here. If bind later
      // throws, root stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecommendBinding bind(@NonNull View rootView) {
    // Each step stores the field name before looking the view up. A null result breaks out of the
    // labeled block, skipping the constructor call, and the throw after the block reports the
    // name. Here every field name equals its camelCase ID, so the message matches the XML.
    String missingId;
    missingId: {
      missingId = "banner";
      Banner banner = rootView.findViewById(R.id.banner);
      if (banner == null) {
        break missingId;
      }

      missingId = "cvBanner";
      CardView cvBanner = rootView.findViewById(R.id.cvBanner);
      if (cvBanner == null) {
        break missingId;
      }

      missingId = "cvLine12";
      CardView cvLine12 = rootView.findViewById(R.id.cvLine12);
      if (cvLine12 == null) {
        break missingId;
      }

      missingId = "cvLine13";
      CardView cvLine13 = rootView.findViewById(R.id.cvLine13);
      if (cvLine13 == null) {
        break missingId;
      }

      missingId = "cvLine21";
      CardView cvLine21 = rootView.findViewById(R.id.cvLine21);
      if (cvLine21 == null) {
        break missingId;
      }

      missingId = "cvLine22";
      CardView cvLine22 = rootView.findViewById(R.id.cvLine22);
      if (cvLine22 == null) {
        break missingId;
      }

      missingId = "cvLine23";
      CardView cvLine23 = rootView.findViewById(R.id.cvLine23);
      if (cvLine23 == null) {
        break missingId;
      }

      missingId = "cvLine24";
      CardView cvLine24 = rootView.findViewById(R.id.cvLine24);
      if (cvLine24 == null) {
        break missingId;
      }

      missingId = "cvLine2More";
      CardView cvLine2More = rootView.findViewById(R.id.cvLine2More);
      if (cvLine2More == null) {
        break missingId;
      }

      missingId = "ivLine12";
      ImageView ivLine12 = rootView.findViewById(R.id.ivLine12);
      if (ivLine12 == null) {
        break missingId;
      }

      missingId = "ivLine13";
      ImageView ivLine13 = rootView.findViewById(R.id.ivLine13);
      if (ivLine13 == null) {
        break missingId;
      }

      missingId = "ivLine21";
      ImageView ivLine21 = rootView.findViewById(R.id.ivLine21);
      if (ivLine21 == null) {
        break missingId;
      }

      missingId = "ivLine22";
      ImageView ivLine22 = rootView.findViewById(R.id.ivLine22);
      if (ivLine22 == null) {
        break missingId;
      }

      missingId = "ivLine23";
      ImageView ivLine23 = rootView.findViewById(R.id.ivLine23);
      if (ivLine23 == null) {
        break missingId;
      }

      missingId = "ivLine24";
      ImageView ivLine24 = rootView.findViewById(R.id.ivLine24);
      if (ivLine24 == null) {
        break missingId;
      }

      missingId = "tvDate21";
      TextView tvDate21 = rootView.findViewById(R.id.tvDate21);
      if (tvDate21 == null) {
        break missingId;
      }

      missingId = "tvDate22";
      TextView tvDate22 = rootView.findViewById(R.id.tvDate22);
      if (tvDate22 == null) {
        break missingId;
      }

      missingId = "tvDate23";
      TextView tvDate23 = rootView.findViewById(R.id.tvDate23);
      if (tvDate23 == null) {
        break missingId;
      }

      missingId = "tvDate24";
      TextView tvDate24 = rootView.findViewById(R.id.tvDate24);
      if (tvDate24 == null) {
        break missingId;
      }

      missingId = "tvLine12";
      TextView tvLine12 = rootView.findViewById(R.id.tvLine12);
      if (tvLine12 == null) {
        break missingId;
      }

      missingId = "tvLine13";
      TextView tvLine13 = rootView.findViewById(R.id.tvLine13);
      if (tvLine13 == null) {
        break missingId;
      }

      missingId = "tvLine21";
      TextView tvLine21 = rootView.findViewById(R.id.tvLine21);
      if (tvLine21 == null) {
        break missingId;
      }

      missingId = "tvLine22";
      TextView tvLine22 = rootView.findViewById(R.id.tvLine22);
      if (tvLine22 == null) {
        break missingId;
      }

      missingId = "tvLine23";
      TextView tvLine23 = rootView.findViewById(R.id.tvLine23);
      if (tvLine23 == null) {
        break missingId;
      }

      missingId = "tvLine24";
      TextView tvLine24 = rootView.findViewById(R.id.tvLine24);
      if (tvLine24 == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups found a view; the cast throws ClassCastException
      // if bind is given a root that is not a NestedScrollView.
      return new FragmentRecommendBinding((NestedScrollView) rootView, banner, cvBanner, cvLine12,
          cvLine13, cvLine21, cvLine22, cvLine23, cvLine24, cvLine2More, ivLine12, ivLine13,
          ivLine21, ivLine22, ivLine23, ivLine24, tvDate21, tvDate22, tvDate23, tvDate24, tvLine12,
          tvLine13, tvLine21, tvLine22, tvLine23, tvLine24);
    }
    // Only the first missing ID is reported, since binding stops there. A layout missing both
    // ivLine13 and tvDate24 reports only "ivLine13".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
