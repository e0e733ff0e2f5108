/*
 * Wraps an item_main_title view whose root is itself a TextView. inflate builds it from the layout
 * and passes it to bind, which resolves tv_main_title and returns a holder exposing it.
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

public final class ItemMainTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvMainTitle;

  private ItemMainTitleBinding(@NonNull TextView rootView, @NonNull TextView tvMainTitle) {
    this.rootView = rootView;
    this.tvMainTitle = tvMainTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMainTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMainTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_main_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMainTitleBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
      // Because the cast below accepts only a TextView, which has no children, a successful bind
      // means this lookup matched the root's own ID, so tvMainTitle and the root are then the same
      // object.
      TextView tvMainTitle = rootView.findViewById(R.id.tv_main_title);
      if (tvMainTitle == null) {
        missingId = "tvMainTitle";
        break missingId;
      }

      // Casting to TextView throws ClassCastException for any other root type.
      return new ItemMainTitleBinding((TextView) rootView, tvMainTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
