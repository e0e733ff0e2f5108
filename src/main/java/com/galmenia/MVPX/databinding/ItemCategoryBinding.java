/*
 * Wraps an inflated item_category row in a holder of typed view references. inflate turns the
 * layout resource into a view tree and passes its root to bind, which looks up the category_text,
 * ll_category and v_tip children by ID and stores them with the root in final fields. Callers may
 * also call bind directly on a tree built elsewhere, and either way the result exposes the views
 * without further searches.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleLinearLayout;

public final class ItemCategoryBinding implements ViewBinding {
  @NonNull
  private final ScaleLinearLayout rootView;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final ScaleLinearLayout llCategory;

  @NonNull
  public final View vTip;

  private ItemCategoryBinding(@NonNull ScaleLinearLayout rootView,
      @NonNull TextView categoryText, @NonNull ScaleLinearLayout llCategory, @NonNull View vTip) {
    this.rootView = rootView;
    this.categoryText = categoryText;
    this.llCategory = llCategory;
    this.vTip = vTip;
  }

  @Override
  @NonNull
  public ScaleLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent but false lets it build the root's layout params from that
    // parent without attaching it; attachment happens below only on request, and then parent must
    // be non-null.
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
      TextView categoryText = rootView.findViewById(R.id.category_text);
      if (categoryText == null) {
        missingId = "categoryText";
        break missingId;
      }

      ScaleLinearLayout llCategory = rootView.findViewById(R.id.ll_category);
      if (llCategory == null) {
        missingId = "llCategory";
        break missingId;
      }

      View vTip = rootView.findViewById(R.id.v_tip);
      if (vTip == null) {
        missingId = "vTip";
        break missingId;
      }

      // The root itself must be a ScaleLinearLayout, or this cast throws ClassCastException.
      return new ItemCategoryBinding((ScaleLinearLayout) rootView, categoryText, llCategory, vTip);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
