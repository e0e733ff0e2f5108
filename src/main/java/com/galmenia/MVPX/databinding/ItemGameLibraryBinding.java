/*
 * Wraps an item_game_library row: a LinearLayout root plus five children found by ID, namely a
 * card_view LinearLayout, a cv_img CardView, a game_cover ImageView and game_date and game_title
 * TextViews. inflate builds the tree and forwards its root to bind, which fetches the children in
 * that order; on success it returns a holder whose fields all point into that one tree.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

public final class ItemGameLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardView;

  @NonNull
  public final CardView cvImg;

  @NonNull
  public final ImageView gameCover;

  @NonNull
  public final TextView gameDate;

  @NonNull
  public final TextView gameTitle;

  private ItemGameLibraryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cardView,
      @NonNull CardView cvImg, @NonNull ImageView gameCover, @NonNull TextView gameDate,
      @NonNull TextView gameTitle) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.cvImg = cvImg;
    this.gameCover = gameCover;
    this.gameDate = gameDate;
    this.gameTitle = gameTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGameLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root; with true it would return parent
    // instead, and bind would then search and cast the wrong view, so attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.item_game_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameLibraryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
      // The generic findViewById casts to the declared type, so a card_view that is not a
      // LinearLayout throws ClassCastException here rather than reaching the null check.
      LinearLayout cardView = rootView.findViewById(R.id.card_view);
      if (cardView == null) {
        missingId = "cardView";
        break missingId;
      }

      CardView cvImg = rootView.findViewById(R.id.cv_img);
      if (cvImg == null) {
        missingId = "cvImg";
        break missingId;
      }

      ImageView gameCover = rootView.findViewById(R.id.game_cover);
      if (gameCover == null) {
        missingId = "gameCover";
        break missingId;
      }

      TextView gameDate = rootView.findViewById(R.id.game_date);
      if (gameDate == null) {
        missingId = "gameDate";
        break missingId;
      }

      TextView gameTitle = rootView.findViewById(R.id.game_title);
      if (gameTitle == null) {
        missingId = "gameTitle";
        break missingId;
      }

      return new ItemGameLibraryBinding((LinearLayout) rootView, cardView, cvImg, gameCover,
          gameDate, gameTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
