/*
 * Holds direct references to the fourteen required views of R.layout.activity_hm_play, so callers
 * can reach them without repeating ID lookups. Both inflate overloads build the view tree and then
 * pass its root to bind. bind finds each view by ID and hands all of them to the private
 * constructor. bind can also be called on its own, with a root that was inflated elsewhere. A
 * binding only keeps final references set once, so it stays tied to the tree it was built from,
 * and a new tree needs a new bind call.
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

import com.privilin.hmcp.widgets.HmcpVideoView;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleLinearLayout;
import com.youth.banner.Banner;

public final class ActivityHmPlayBinding implements ViewBinding {
  /**
   * The view passed to bind. Every other field was found by searching inside it.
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
  public final HmcpVideoView hmcpVideoView;

  @NonNull
  public final ImageView ivLoadProgressRocket;

  @NonNull
  public final ImageView ivTextLogo1;

  @NonNull
  public final ImageView ivTextLogo2;

  @NonNull
  public final ScaleLinearLayout llKeyboard;

  /**
   * Found the same way as the other views. findViewById also checks the root itself, so if the
   * layout root carries R.id.root_layout, this field and getRoot() are the same object.
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView tvLoadProgress;

  @NonNull
  public final TextView tvQueueUpCurrent;

  @NonNull
  public final TextView tvQueueUpTotal;

  /**
   * Private, so instances come only from bind, which has already rejected any missing view; the
   * constructor itself only stores references.
   */
  private ActivityHmPlayBinding(@NonNull FrameLayout rootView, @NonNull Banner bannerLoading,
      @NonNull ScaleLinearLayout btnLogout, @NonNull FrameLayout flGame,
      @NonNull FrameLayout flLoading, @NonNull FrameLayout flQueueUp,
      @NonNull HmcpVideoView hmcpVideoView, @NonNull ImageView ivLoadProgressRocket,
      @NonNull ImageView ivTextLogo1, @NonNull ImageView ivTextLogo2,
      @NonNull ScaleLinearLayout llKeyboard, @NonNull FrameLayout rootLayout,
      @NonNull TextView tvLoadProgress, @NonNull TextView tvQueueUpCurrent,
      @NonNull TextView tvQueueUpTotal) {
    this.rootView = rootView;
    this.bannerLoading = bannerLoading;
    this.btnLogout = btnLogout;
    this.flGame = flGame;
    this.flLoading = flLoading;
    this.flQueueUp = flQueueUp;
    this.hmcpVideoView = hmcpVideoView;
    this.ivLoadProgressRocket = ivLoadProgressRocket;
    this.ivTextLogo1 = ivTextLogo1;
    this.ivTextLogo2 = ivTextLogo2;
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
   * Passes a null parent, so nothing is attached and the root's parent-dependent layout attributes
   * have no parent to resolve against; the caller adds getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ActivityHmPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHmPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because LayoutInflater would otherwise return the parent instead of
    // the new view, and bind would then search the wrong tree. Passing parent still builds the
    // root's layout parameters.
    View root = inflater.inflate(R.layout.activity_hm_play, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException, despite the
    // @Nullable annotation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHmPlayBinding bind(@NonNull View rootView) {
    // Set to the field name just before each lookup, so when a lookup fails it already names the
    // view that was not found.
    String missingId;
    // A break skips the constructor and falls through to the throw below. The block can only end
    // by a break or by the return. For example, if banner_loading is found but btn_logout is not,
    // the break happens with missingId set to "btnLogout", and the later lookups never run.
    missingId: {
      missingId = "bannerLoading";
      Banner bannerLoading = (Banner) rootView.findViewById(R.id.banner_loading);
      if (bannerLoading == null) {
        break missingId;
      }

      missingId = "btnLogout";
      ScaleLinearLayout btnLogout = (ScaleLinearLayout) rootView.findViewById(R.id.btn_logout);
      if (btnLogout == null) {
        break missingId;
      }

      missingId = "flGame";
      FrameLayout flGame = (FrameLayout) rootView.findViewById(R.id.fl_game);
      if (flGame == null) {
        break missingId;
      }

      missingId = "flLoading";
      FrameLayout flLoading = (FrameLayout) rootView.findViewById(R.id.fl_loading);
      if (flLoading == null) {
        break missingId;
      }

      missingId = "flQueueUp";
      FrameLayout flQueueUp = (FrameLayout) rootView.findViewById(R.id.fl_queue_up);
      if (flQueueUp == null) {
        break missingId;
      }

      missingId = "hmcpVideoView";
      HmcpVideoView hmcpVideoView = (HmcpVideoView) rootView.findViewById(R.id.hmcpVideoView);
      if (hmcpVideoView == null) {
        break missingId;
      }

      missingId = "ivLoadProgressRocket";
      ImageView ivLoadProgressRocket = (ImageView) rootView.findViewById(R.id.iv_load_progress_rocket);
      if (ivLoadProgressRocket == null) {
        break missingId;
      }

      missingId = "ivTextLogo1";
      ImageView ivTextLogo1 = (ImageView) rootView.findViewById(R.id.iv_text_logo_1);
      if (ivTextLogo1 == null) {
        break missingId;
      }

      missingId = "ivTextLogo2";
      ImageView ivTextLogo2 = (ImageView) rootView.findViewById(R.id.iv_text_logo_2);
      if (ivTextLogo2 == null) {
        break missingId;
      }

      missingId = "llKeyboard";
      ScaleLinearLayout llKeyboard = (ScaleLinearLayout) rootView.findViewById(R.id.ll_keyboard);
      if (llKeyboard == null) {
        break missingId;
      }

      missingId = "rootLayout";
      FrameLayout rootLayout = (FrameLayout) rootView.findViewById(R.id.root_layout);
      if (rootLayout == null) {
        break missingId;
      }

      missingId = "tvLoadProgress";
      TextView tvLoadProgress = (TextView) rootView.findViewById(R.id.tv_load_progress);
      if (tvLoadProgress == null) {
        break missingId;
      }

      missingId = "tvQueueUpCurrent";
      TextView tvQueueUpCurrent = (TextView) rootView.findViewById(R.id.tv_queue_up_current);
      if (tvQueueUpCurrent == null) {
        break missingId;
      }

      missingId = "tvQueueUpTotal";
      TextView tvQueueUpTotal = (TextView) rootView.findViewById(R.id.tv_queue_up_total);
      if (tvQueueUpTotal == null) {
        break missingId;
      }

      // The casts are only checked here and in each lookup. A root that is not a FrameLayout, or a
      // view whose class does not match its field, throws ClassCastException instead of the
      // message below.
      return new ActivityHmPlayBinding((FrameLayout) rootView, bannerLoading, btnLogout, flGame,
          flLoading, flQueueUp, hmcpVideoView, ivLoadProgressRocket, ivTextLogo1, ivTextLogo2,
          llKeyboard, rootLayout, tvLoadProgress, tvQueueUpCurrent, tvQueueUpTotal);
    }
    // The message gives the field name, not the resource name, for example "Missing required view
    // with ID: btnLogout" for R.id.btn_logout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
