/*
 * Binds the views of the activity_player layout to typed, final fields so callers can reach them
 * without repeated lookups. Both inflate methods end in bind, and bind can also be given a root
 * that was inflated elsewhere. bind looks up fourteen views by resource ID in a fixed order, stops
 * at the first one that is absent and throws with that view's field name. Only when every lookup
 * succeeds does it build the binding through the private constructor. No other state is held, and
 * no field changes after construction.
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

import com.draletro.play.api.LightPlayView;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleLinearLayout;
import com.youth.banner.Banner;

/**
 * Every public field is non-null once an instance exists, because bind reaches the constructor
 * only after all fourteen lookups have returned a view.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The view handed to bind, exposed only through getRoot; the other fields are found by ID
   * starting from it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Banner bannerLoading;

  @NonNull
  public final ScaleLinearLayout btnLogout;

  @NonNull
  public final FrameLayout flGame;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final FrameLayout flQueueUp;

  @NonNull
  public final ImageView ivLoadProgressRocket;

  @NonNull
  public final ImageView ivTextLogo1;

  @NonNull
  public final ImageView ivTextLogo2;

  @NonNull
  public final LightPlayView lightPlayView;

  @NonNull
  public final ScaleLinearLayout llKeyboard;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView tvLoadProgress;

  @NonNull
  public final TextView tvQueueUpCurrent;

  @NonNull
  public final TextView tvQueueUpTotal;

  /**
   * Private, so bind is the only way to create an instance. Arguments are positional and five of
   * them are FrameLayouts, so swapping two of the same type would still compile and bind the wrong
   * view.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull Banner bannerLoading,
      @NonNull ScaleLinearLayout btnLogout, @NonNull FrameLayout flGame,
      @NonNull FrameLayout flLoading, @NonNull FrameLayout flQueueUp,
      @NonNull ImageView ivLoadProgressRocket, @NonNull ImageView ivTextLogo1,
      @NonNull ImageView ivTextLogo2, @NonNull LightPlayView lightPlayView,
      @NonNull ScaleLinearLayout llKeyboard, @NonNull FrameLayout rootLayout,
      @NonNull TextView tvLoadProgress, @NonNull TextView tvQueueUpCurrent,
      @NonNull TextView tvQueueUpTotal) {
    this.rootView = rootView;
    this.bannerLoading = bannerLoading;
    this.btnLogout = btnLogout;
    this.flGame = flGame;
    this.flLoading = flLoading;
    this.flQueueUp = flQueueUp;
    this.ivLoadProgressRocket = ivLoadProgressRocket;
    this.ivTextLogo1 = ivTextLogo1;
    this.ivTextLogo2 = ivTextLogo2;
    this.lightPlayView = lightPlayView;
    this.llKeyboard = llKeyboard;
    this.rootLayout = rootLayout;
    this.tvLoadProgress = tvLoadProgress;
    this.tvQueueUpCurrent = tvQueueUpCurrent;
    this.tvQueueUpTotal = tvQueueUpTotal;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no ViewGroup to build layout params from, so the layout
   * attributes on the XML root are not applied.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the call returns the layout's own root instead of the
    // parent; attaching, when asked for, is done by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, since it is used
      // here without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If R.id.btn_logout is not found, missingId already holds "btnLogout", the break skips the
   * constructor and the message reads "Missing required view with ID: btnLogout". The message
   * gives the field name rather than the resource name.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Name of the first required view that could not be found
    String missingId;
    missingId: {
      missingId = "bannerLoading";
      Banner bannerLoading = rootView.findViewById(R.id.banner_loading);
      if (bannerLoading == null) {
        break missingId;
      }

      missingId = "btnLogout";
      ScaleLinearLayout btnLogout = rootView.findViewById(R.id.btn_logout);
      if (btnLogout == null) {
        break missingId;
      }

      missingId = "flGame";
      FrameLayout flGame = rootView.findViewById(R.id.fl_game);
      if (flGame == null) {
        break missingId;
      }

      missingId = "flLoading";
      FrameLayout flLoading = rootView.findViewById(R.id.fl_loading);
      if (flLoading == null) {
        break missingId;
      }

      missingId = "flQueueUp";
      FrameLayout flQueueUp = rootView.findViewById(R.id.fl_queue_up);
      if (flQueueUp == null) {
        break missingId;
      }

      missingId = "ivLoadProgressRocket";
      ImageView ivLoadProgressRocket = rootView.findViewById(R.id.iv_load_progress_rocket);
      if (ivLoadProgressRocket == null) {
        break missingId;
      }

      missingId = "ivTextLogo1";
      ImageView ivTextLogo1 = rootView.findViewById(R.id.iv_text_logo_1);
      if (ivTextLogo1 == null) {
        break missingId;
      }

      missingId = "ivTextLogo2";
      ImageView ivTextLogo2 = rootView.findViewById(R.id.iv_text_logo_2);
      if (ivTextLogo2 == null) {
        break missingId;
      }

      missingId = "lightPlayView";
      LightPlayView lightPlayView = rootView.findViewById(R.id.lightPlayView);
      if (lightPlayView == null) {
        break missingId;
      }

      missingId = "llKeyboard";
      ScaleLinearLayout llKeyboard = rootView.findViewById(R.id.ll_keyboard);
      if (llKeyboard == null) {
        break missingId;
      }

      missingId = "rootLayout";
      FrameLayout rootLayout = rootView.findViewById(R.id.root_layout);
      if (rootLayout == null) {
        break missingId;
      }

      missingId = "tvLoadProgress";
      TextView tvLoadProgress = rootView.findViewById(R.id.tv_load_progress);
      if (tvLoadProgress == null) {
        break missingId;
      }

      missingId = "tvQueueUpCurrent";
      TextView tvQueueUpCurrent = rootView.findViewById(R.id.tv_queue_up_current);
      if (tvQueueUpCurrent == null) {
        break missingId;
      }

      missingId = "tvQueueUpTotal";
      TextView tvQueueUpTotal = rootView.findViewById(R.id.tv_queue_up_total);
      if (tvQueueUpTotal == null) {
        break missingId;
      }

      // Assumes the layout's top view is a FrameLayout; a root of another type fails here with
      // ClassCastException instead of a missing-view error.
      return new ActivityPlayerBinding((FrameLayout) rootView, bannerLoading, btnLogout, flGame,
          flLoading, flQueueUp, ivLoadProgressRocket, ivTextLogo1, ivTextLogo2, lightPlayView,
          llKeyboard, rootLayout, tvLoadProgress, tvQueueUpCurrent, tvQueueUpTotal);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
