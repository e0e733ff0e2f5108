/*
 * Binds nine views of the activity_vip_center layout, which has a FrameLayout root, to typed final
 * fields: two ImageViews, two LinearLayouts, a RecyclerView, three TextViews and one plain View.
 * Both inflate methods hand the inflated root to bind, which looks up each view by ID in order and
 * throws at the first absent one, naming its field. Only a full set of lookups reaches the private
 * constructor.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class ActivityVipCenterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivUserHead;

  @NonNull
  public final ImageView ivUserVip;

  @NonNull
  public final LinearLayout llTypeVip;

  @NonNull
  public final LinearLayout llVipItem;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvOpenVipHint;

  @NonNull
  public final TextView tvTypeVipName;

  @NonNull
  public final TextView tvUserName;

  /**
   * Bound as a plain View, so only View methods such as visibility are reachable without a cast.
   */
  @NonNull
  public final View vTipTypeVip;

  private ActivityVipCenterBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivUserHead,
      @NonNull ImageView ivUserVip, @NonNull LinearLayout llTypeVip,
      @NonNull LinearLayout llVipItem, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvOpenVipHint, @NonNull TextView tvTypeVipName,
      @NonNull TextView tvUserName, @NonNull View vTipTypeVip) {
    this.rootView = rootView;
    this.ivUserHead = ivUserHead;
    this.ivUserVip = ivUserVip;
    this.llTypeVip = llTypeVip;
    this.llVipItem = llVipItem;
    this.recyclerView = recyclerView;
    this.tvOpenVipHint = tvOpenVipHint;
    this.tvTypeVipName = tvTypeVipName;
    this.tvUserName = tvUserName;
    this.vTipTypeVip = vTipTypeVip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this returns the layout root itself. When attachToParent is true,
    // parent must be non-null because it is used unchecked on the next line.
    View root = inflater.inflate(R.layout.activity_vip_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If R.id.ll_vip_item is missing, the first three lookups succeed, the fourth breaks with
   * missingId "llVipItem", and the message reads "Missing required view with ID: llVipItem".
   */
  @NonNull
  public static ActivityVipCenterBinding bind(@NonNull View rootView) {
    // Name of the first required view that could not be found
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

      missingId = "llTypeVip";
      LinearLayout llTypeVip = rootView.findViewById(R.id.ll_type_vip);
      if (llTypeVip == null) {
        break missingId;
      }

      missingId = "llVipItem";
      LinearLayout llVipItem = rootView.findViewById(R.id.ll_vip_item);
      if (llVipItem == null) {
        break missingId;
      }

      missingId = "recyclerView";
      RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }

      missingId = "tvOpenVipHint";
      TextView tvOpenVipHint = rootView.findViewById(R.id.tv_open_vip_hint);
      if (tvOpenVipHint == null) {
        break missingId;
      }

      missingId = "tvTypeVipName";
      TextView tvTypeVipName = rootView.findViewById(R.id.tv_type_vip_name);
      if (tvTypeVipName == null) {
        break missingId;
      }

      missingId = "tvUserName";
      // This id is spelled tvUserName, unlike the snake_case ids around it, so the lookup depends
      // on the layout using that exact spelling.
      TextView tvUserName = rootView.findViewById(R.id.tvUserName);
      if (tvUserName == null) {
        break missingId;
      }

      missingId = "vTipTypeVip";
      View vTipTypeVip = rootView.findViewById(R.id.v_tip_type_vip);
      if (vTipTypeVip == null) {
        break missingId;
      }

      // Casting assumes the top view is a FrameLayout; any other root type fails with
      // ClassCastException.
      return new ActivityVipCenterBinding((FrameLayout) rootView, ivUserHead, ivUserVip, llTypeVip,
          llVipItem, recyclerView, tvOpenVipHint, tvTypeVipName, tvUserName, vTipTypeVip);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
