/*
 * Exposes the views of activity_game_detail under a LinearLayout root: three LinearLayout
 * sections, a RecyclerView for labels, and four text views for account, description, name and
 * subtitle. inflate creates the layout, optionally adds it to a parent, and hands the root to
 * bind. bind finds all eight views by id in a fixed order and builds the binding only when every
 * one exists. Otherwise it throws a NullPointerException naming the first missing field.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class ActivityGameDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llAccountManager;

  @NonNull
  public final LinearLayout llBanner;

  @NonNull
  public final LinearLayout llPlay;

  @NonNull
  public final RecyclerView recyclerViewLabel;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSubTitle;

  /**
   * Only bind calls this private constructor, after every lookup has succeeded, so no field is
   * null.
   */
  private ActivityGameDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llAccountManager, @NonNull LinearLayout llBanner,
      @NonNull LinearLayout llPlay, @NonNull RecyclerView recyclerViewLabel,
      @NonNull TextView tvAccount, @NonNull TextView tvDesc, @NonNull TextView tvName,
      @NonNull TextView tvSubTitle) {
    this.rootView = rootView;
    this.llAccountManager = llAccountManager;
    this.llBanner = llBanner;
    this.llPlay = llPlay;
    this.recyclerViewLabel = recyclerViewLabel;
    this.tvAccount = tvAccount;
    this.tvDesc = tvDesc;
    this.tvName = tvName;
    this.tvSubTitle = tvSubTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and the parent only shapes layout params. A
    // true attachToParent therefore needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_game_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameDetailBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    // The label lets any failed lookup jump straight to the throw after the block. The ids mix
    // naming styles (llAccountManager, ll_banner, recyclerView_label), while missingName always
    // holds the camelCase field name, not the id.
    missingId: {
      id = R.id.llAccountManager;
      missingName = "llAccountManager";
      LinearLayout llAccountManager = rootView.findViewById(id);
      if (llAccountManager == null) {
        break missingId;
      }

      id = R.id.ll_banner;
      missingName = "llBanner";
      LinearLayout llBanner = rootView.findViewById(id);
      if (llBanner == null) {
        break missingId;
      }

      id = R.id.llPlay;
      missingName = "llPlay";
      LinearLayout llPlay = rootView.findViewById(id);
      if (llPlay == null) {
        break missingId;
      }

      id = R.id.recyclerView_label;
      missingName = "recyclerViewLabel";
      RecyclerView recyclerViewLabel = rootView.findViewById(id);
      if (recyclerViewLabel == null) {
        break missingId;
      }

      id = R.id.tv_account;
      missingName = "tvAccount";
      TextView tvAccount = rootView.findViewById(id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      missingName = "tvDesc";
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvName;
      missingName = "tvName";
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // For example, if only tvSubTitle is absent, the seven earlier lookups pass and the error
      // reads Missing required view with ID: tvSubTitle.
      id = R.id.tvSubTitle;
      missingName = "tvSubTitle";
      TextView tvSubTitle = rootView.findViewById(id);
      if (tvSubTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top element must be one.
      return new ActivityGameDetailBinding((LinearLayout) rootView, llAccountManager, llBanner,
          llPlay, recyclerViewLabel, tvAccount, tvDesc, tvName, tvSubTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
