/*
 * Provides typed access to an item_grid_game cell: a LinearLayout root with a card_view
 * LinearLayout, a cv_img CardView, a game_cover ImageView and a game_title TextView. Both inflate
 * overloads route through bind, so a holder exists only when all four IDs resolve, and bind can
 * equally wrap a tree that was inflated by other means.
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

public final class ItemGridGameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardView;

  @NonNull
  public final CardView cvImg;

  @NonNull
  public final ImageView gameCover;

  @NonNull
  public final TextView gameTitle;

  private ItemGridGameBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cardView,
      @NonNull CardView cvImg, @NonNull ImageView gameCover, @NonNull TextView gameTitle) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.cvImg = cvImg;
    this.gameCover = gameCover;
    this.gameTitle = gameTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGridGameBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root gets no params from a parent and is
    // left detached for the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGridGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root; with true it would return
    // parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.item_grid_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGridGameBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its field name.
    String missingId;
    missingId: {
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

      TextView gameTitle = rootView.findViewById(R.id.game_title);
      if (gameTitle == null) {
        missingId = "gameTitle";
        break missingId;
      }

      // All four children were found; the cast then requires the root to be a LinearLayout, or
      // ClassCastException is thrown.
      return new ItemGridGameBinding((LinearLayout) rootView, cardView, cvImg, gameCover,
          gameTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
