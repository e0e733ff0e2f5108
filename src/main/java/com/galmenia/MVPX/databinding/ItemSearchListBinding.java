/*
 * Holds the views of an item_search_list row: a LinearLayout root containing an ll_category
 * LinearLayout and a tv_name TextView. inflate creates the tree and hands the root to bind, which
 * resolves both IDs and returns the holder, or throws when either is absent.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class ItemSearchListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCategory;

  @NonNull
  public final TextView tvName;

  private ItemSearchListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llCategory, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.llCategory = llCategory;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than parent, which bind
    // needs; attaching is then done by addView only when requested.
    View root = inflater.inflate(R.layout.item_search_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchListBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
      LinearLayout llCategory = rootView.findViewById(R.id.ll_category);
      if (llCategory == null) {
        missingId = "llCategory";
        break missingId;
      }

      TextView tvName = rootView.findViewById(R.id.tv_name);
      if (tvName == null) {
        missingId = "tvName";
        break missingId;
      }

      // Both lookups succeeded; the root must also be a LinearLayout for this cast to pass.
      return new ItemSearchListBinding((LinearLayout) rootView, llCategory, tvName);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
