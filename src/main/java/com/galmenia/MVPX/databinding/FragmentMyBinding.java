/*
 * Inflates or wraps the account-screen layout and exposes its root plus fifteen child views as
 * typed, non-null fields. Both inflate overloads end in bind, which looks up each child by
 * resource ID in a fixed order and hands the results to the private constructor. The first missing
 * child aborts binding with a NullPointerException naming its field. Every field is final, so an
 * instance stays tied to the one view tree it was built from.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleLinearLayout;

/**
 * 账号Fragment。
 * ViewBinding 绑定类，用于在不使用 DataBinding 声明式绑定的情况下，
 * 以类型安全的方式安全地访问视图。
 */
public final class FragmentMyBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivUserHead;

  @NonNull
  public final ImageView ivUserVip;

  /**
   * This field and the eight after it, through llVipCenter, use the project's ScaleLinearLayout
   * type, so callers reach its own methods without a cast.
   */
  @NonNull
  public final ScaleLinearLayout llExchangeCode;

  @NonNull
  public final ScaleLinearLayout llExchangeHistory;

  @NonNull
  public final ScaleLinearLayout llGameHistory;

  @NonNull
  public final ScaleLinearLayout llLogin;

  @NonNull
  public final ScaleLinearLayout llOrderHistory;

  @NonNull
  public final ScaleLinearLayout llService;

  @NonNull
  public final ScaleLinearLayout llSetting;

  @NonNull
  public final ScaleLinearLayout llUpdateLog;

  @NonNull
  public final ScaleLinearLayout llVipCenter;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvOpenVipHint;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvVipCenter;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private FragmentMyBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivUserHead,
      @NonNull ImageView ivUserVip, @NonNull ScaleLinearLayout llExchangeCode,
      @NonNull ScaleLinearLayout llExchangeHistory, @NonNull ScaleLinearLayout llGameHistory,
      @NonNull ScaleLinearLayout llLogin, @NonNull ScaleLinearLayout llOrderHistory,
      @NonNull ScaleLinearLayout llService, @NonNull ScaleLinearLayout llSetting,
      @NonNull ScaleLinearLayout llUpdateLog, @NonNull ScaleLinearLayout llVipCenter,
      @NonNull TextView tvLogin, @NonNull TextView tvOpenVipHint, @NonNull TextView tvUserName,
      @NonNull TextView tvVipCenter) {
    this.rootView = rootView;
    this.ivUserHead = ivUserHead;
    this.ivUserVip = ivUserVip;
    this.llExchangeCode = llExchangeCode;
    this.llExchangeHistory = llExchangeHistory;
    this.llGameHistory = llGameHistory;
    this.llLogin = llLogin;
    this.llOrderHistory = llOrderHistory;
    this.llService = llService;
    this.llSetting = llSetting;
    this.llUpdateLog = llUpdateLog;
    this.llVipCenter = llVipCenter;
    this.tvLogin = tvLogin;
    this.tvOpenVipHint = tvOpenVipHint;
    this.tvUserName = tvUserName;
    this.tvVipCenter = tvVipCenter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. Passing parent still lets the inflater build layout params from that root's layout_
    // attributes.
    View root = inflater.inflate(R.layout.fragment_my, parent, false);
    // Passing true with a null parent throws NullPointerException at addView, after inflation has
    // already run.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyBinding bind(@NonNull View rootView) {
    // Set to a field name before each lookup. A null result breaks out of the labeled block with
    // that name still set, and the throw after the block reports it.
    String missingId;
    missingId: {
      missingId = "ivUserHead";
      ImageView ivUserHead = rootView.findViewById(R.id.iv_user_head);
      if (ivUserHead == null) {
        break missingId;
      }

      missingId = "ivUserVip";
      ImageView ivUserVip = rootView.findViewById(R.id.iv_user_vip);
      if (ivUserVip == null) {
        break missingId;
      }

      missingId = "llExchangeCode";
      ScaleLinearLayout llExchangeCode = rootView.findViewById(R.id.ll_exchange_code);
      if (llExchangeCode == null) {
        break missingId;
      }

      missingId = "llExchangeHistory";
      // IDs in this layout mix snake_case and camelCase, so an ID renamed in the XML must be
      // renamed in its lookup here too. missingId always carries the field name, e.g. "ivUserHead"
      // for iv_user_head.
      ScaleLinearLayout llExchangeHistory = rootView.findViewById(R.id.llExchangeHistory);
      if (llExchangeHistory == null) {
        break missingId;
      }

      missingId = "llGameHistory";
      ScaleLinearLayout llGameHistory = rootView.findViewById(R.id.llGameHistory);
      if (llGameHistory == null) {
        break missingId;
      }

      missingId = "llLogin";
      ScaleLinearLayout llLogin = rootView.findViewById(R.id.llLogin);
      if (llLogin == null) {
        break missingId;
      }

      missingId = "llOrderHistory";
      ScaleLinearLayout llOrderHistory = rootView.findViewById(R.id.llOrderHistory);
      if (llOrderHistory == null) {
        break missingId;
      }

      missingId = "llService";
      ScaleLinearLayout llService = rootView.findViewById(R.id.llService);
      if (llService == null) {
        break missingId;
      }

      missingId = "llSetting";
      ScaleLinearLayout llSetting = rootView.findViewById(R.id.llSetting);
      if (llSetting == null) {
        break missingId;
      }

      missingId = "llUpdateLog";
      ScaleLinearLayout llUpdateLog = rootView.findViewById(R.id.llUpdateLog);
      if (llUpdateLog == null) {
        break missingId;
      }

      missingId = "llVipCenter";
      ScaleLinearLayout llVipCenter = rootView.findViewById(R.id.llVipCenter);
      if (llVipCenter == null) {
        break missingId;
      }

      missingId = "tvLogin";
      TextView tvLogin = rootView.findViewById(R.id.tv_login);
      if (tvLogin == null) {
        break missingId;
      }

      missingId = "tvOpenVipHint";
      TextView tvOpenVipHint = rootView.findViewById(R.id.tv_open_vip_hint);
      if (tvOpenVipHint == null) {
        break missingId;
      }

      missingId = "tvUserName";
      TextView tvUserName = rootView.findViewById(R.id.tvUserName);
      if (tvUserName == null) {
        break missingId;
      }

      missingId = "tvVipCenter";
      TextView tvVipCenter = rootView.findViewById(R.id.tvVipCenter);
      if (tvVipCenter == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new FragmentMyBinding((LinearLayout) rootView, ivUserHead, ivUserVip, llExchangeCode,
          llExchangeHistory, llGameHistory, llLogin, llOrderHistory, llService, llSetting,
          llUpdateLog, llVipCenter, tvLogin, tvOpenVipHint, tvUserName, tvVipCenter);
    }
    // The first missing view ends binding, so later IDs go unchecked, and fixing one may expose
    // the next.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
