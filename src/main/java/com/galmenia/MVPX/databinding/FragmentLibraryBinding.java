/*
 * Binds the library fragment layout: a ConstraintLayout root with a category RecyclerView, a game
 * RecyclerView, a loading ProgressBar and two plain Views named as focus targets. The inflate
 * overloads create the tree from R.layout.fragment_library and pass it to bind. bind finds all
 * five children by id in declaration order and builds an instance only when each is present;
 * otherwise it throws NullPointerException naming the first missing field.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class FragmentLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any widget carrying the bottomFocusDummy id satisfies the lookup.
   */
  @NonNull
  public final View bottomFocusDummy;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final View fragmentTopFocus;

  @NonNull
  public final RecyclerView gameRecyclerView;

  @NonNull
  public final ProgressBar pbLoading;

  private FragmentLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomFocusDummy, @NonNull RecyclerView categoryRecyclerView,
      @NonNull View fragmentTopFocus, @NonNull RecyclerView gameRecyclerView,
      @NonNull ProgressBar pbLoading) {
    this.rootView = rootView;
    this.bottomFocusDummy = bottomFocusDummy;
    this.categoryRecyclerView = categoryRecyclerView;
    this.fragmentTopFocus = fragmentTopFocus;
    this.gameRecyclerView = gameRecyclerView;
    this.pbLoading = pbLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root but is not attached by the inflater. This
    // keeps the returned view as the layout root that bind casts.
    View root = inflater.inflate(R.layout.fragment_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBinding bind(@NonNull View rootView) {
    // Holds the field name of the view being looked up, reported if it is missing.
    String missingId;
    // The five lookups run in field order. If only pb_loading is absent, the four earlier views
    // are found before the break and the message ends in pbLoading.
    missingId: {
      missingId = "bottomFocusDummy";
      View bottomFocusDummy = rootView.findViewById(R.id.bottomFocusDummy);
      if (bottomFocusDummy == null) {
        break missingId;
      }

      missingId = "categoryRecyclerView";
      RecyclerView categoryRecyclerView = rootView.findViewById(R.id.categoryRecyclerView);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      missingId = "fragmentTopFocus";
      View fragmentTopFocus = rootView.findViewById(R.id.fragmentTopFocus);
      if (fragmentTopFocus == null) {
        break missingId;
      }

      missingId = "gameRecyclerView";
      RecyclerView gameRecyclerView = rootView.findViewById(R.id.gameRecyclerView);
      if (gameRecyclerView == null) {
        break missingId;
      }

      missingId = "pbLoading";
      ProgressBar pbLoading = rootView.findViewById(R.id.pb_loading);
      if (pbLoading == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout fails with ClassCastException for any other root type.
      return new FragmentLibraryBinding((ConstraintLayout) rootView, bottomFocusDummy,
          categoryRecyclerView, fragmentTopFocus, gameRecyclerView, pbLoading);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
