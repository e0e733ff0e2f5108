/*
 * Binds the fifteen required views of R.layout.activity_main to typed fields: a toolbar with
 * title, version, clock, user details and two buttons, a tab bar with four tabs, and a FrameLayout
 * container. The inflate overloads create the tree and hand its root to bind. bind checks each ID
 * in declaration order and either returns a filled binding or throws for the first one it cannot
 * find. Unlike the other bindings here, the root is a LinearLayout, and getRoot is typed to match.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleLinearLayout;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root passed to bind; it must be a LinearLayout, or the cast in bind fails.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final ScaleLinearLayout btnOpenVip;

  @NonNull
  public final ScaleLinearLayout btnSearch;

  /**
   * Looked up by the camel-case ID R.id.fragmentContainer, like tabBar with R.id.tabBar, while the
   * other IDs in this layout use underscores.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView ivUserHead;

  @NonNull
  public final ImageView ivUserVip;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TextView tabGameLibrary;

  @NonNull
  public final TextView tabGameRecord;

  @NonNull
  public final TextView tabMy;

  @NonNull
  public final TextView tabRecommend;

  /**
   * Typed as LinearLayout, so the view under R.id.toolbar must be a LinearLayout or a subclass of
   * it.
   */
  @NonNull
  public final LinearLayout toolbar;

  /**
   * A TextClock rather than a plain TextView; bind's cast fails if the layout holds a different
   * class under R.id.tv_time.
   */
  @NonNull
  public final TextClock tvTime;

  @NonNull
  public final TextView tvUserName;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView appTitle,
      @NonNull TextView appVersion, @NonNull ScaleLinearLayout btnOpenVip,
      @NonNull ScaleLinearLayout btnSearch, @NonNull FrameLayout fragmentContainer,
      @NonNull ImageView ivUserHead, @NonNull ImageView ivUserVip, @NonNull LinearLayout tabBar,
      @NonNull TextView tabGameLibrary, @NonNull TextView tabGameRecord, @NonNull TextView tabMy,
      @NonNull TextView tabRecommend, @NonNull LinearLayout toolbar, @NonNull TextClock tvTime,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.appTitle = appTitle;
    this.appVersion = appVersion;
    this.btnOpenVip = btnOpenVip;
    this.btnSearch = btnSearch;
    this.fragmentContainer = fragmentContainer;
    this.ivUserHead = ivUserHead;
    this.ivUserVip = ivUserVip;
    this.tabBar = tabBar;
    this.tabGameLibrary = tabGameLibrary;
    this.tabGameRecord = tabGameRecord;
    this.tabMy = tabMy;
    this.tabRecommend = tabRecommend;
    this.toolbar = toolbar;
    this.tvTime = tvTime;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, leaving the caller to place getRoot() into a
   * hierarchy.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that LayoutInflater returns the inflated LinearLayout, not the
    // parent, and bind searches the right tree.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // addView appends the root to parent, so attachToParent true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only when all fifteen lookups under rootView succeed. Otherwise it throws
   * for the first missing ID in declaration order.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    String missingId;
    // Each failed null check breaks to the throw below, with missingId naming the field. For
    // example, a layout lacking tab_my stops at "tabMy", and tabRecommend, toolbar, tvTime and
    // tvUserName are never looked up.
    missingId: {
      missingId = "appTitle";
      TextView appTitle = (TextView) rootView.findViewById(R.id.app_title);
      if (appTitle == null) {
        break missingId;
      }

      missingId = "appVersion";
      TextView appVersion = (TextView) rootView.findViewById(R.id.app_version);
      if (appVersion == null) {
        break missingId;
      }

      missingId = "btnOpenVip";
      ScaleLinearLayout btnOpenVip = (ScaleLinearLayout) rootView.findViewById(R.id.btn_open_vip);
      if (btnOpenVip == null) {
        break missingId;
      }

      missingId = "btnSearch";
      ScaleLinearLayout btnSearch = (ScaleLinearLayout) rootView.findViewById(R.id.btn_search);
      if (btnSearch == null) {
        break missingId;
      }

      missingId = "fragmentContainer";
      FrameLayout fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragmentContainer);
      if (fragmentContainer == null) {
        break missingId;
      }

      missingId = "ivUserHead";
      ImageView ivUserHead = (ImageView) rootView.findViewById(R.id.iv_user_head);
      if (ivUserHead == null) {
        break missingId;
      }

      missingId = "ivUserVip";
      ImageView ivUserVip = (ImageView) rootView.findViewById(R.id.iv_user_vip);
      if (ivUserVip == null) {
        break missingId;
      }

      missingId = "tabBar";
      LinearLayout tabBar = (LinearLayout) rootView.findViewById(R.id.tabBar);
      if (tabBar == null) {
        break missingId;
      }

      missingId = "tabGameLibrary";
      TextView tabGameLibrary = (TextView) rootView.findViewById(R.id.tab_game_library);
      if (tabGameLibrary == null) {
        break missingId;
      }

      missingId = "tabGameRecord";
      TextView tabGameRecord = (TextView) rootView.findViewById(R.id.tab_game_record);
      if (tabGameRecord == null) {
        break missingId;
      }

      missingId = "tabMy";
      TextView tabMy = (TextView) rootView.findViewById(R.id.tab_my);
      if (tabMy == null) {
        break missingId;
      }

      missingId = "tabRecommend";
      TextView tabRecommend = (TextView) rootView.findViewById(R.id.tab_recommend);
      if (tabRecommend == null) {
        break missingId;
      }

      missingId = "toolbar";
      LinearLayout toolbar = (LinearLayout) rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      missingId = "tvTime";
      TextClock tvTime = (TextClock) rootView.findViewById(R.id.tv_time);
      if (tvTime == null) {
        break missingId;
      }

      missingId = "tvUserName";
      TextView tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
      if (tvUserName == null) {
        break missingId;
      }

      // The root is cast only at this point, so a non-LinearLayout root throws ClassCastException
      // after the children were found.
      return new ActivityMainBinding((LinearLayout) rootView, appTitle, appVersion, btnOpenVip,
          btnSearch, fragmentContainer, ivUserHead, ivUserVip, tabBar, tabGameLibrary,
          tabGameRecord, tabMy, tabRecommend, toolbar, tvTime, tvUserName);
    }
    // The message names the field rather than the resource, for example "tabMy" for R.id.tab_my.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
