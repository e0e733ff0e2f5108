/*
 * Binds the first-bonus-minutes dialog layout: a LinearLayout root with cancel and OK TextViews
 * and a subtitle TextView. The inflate overloads create the view from
 * R.layout.dialog_first_bonus_minutes without attaching it during inflation, then call bind. bind
 * finds the three children by id and throws, naming the first one absent.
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

public final class DialogFirstBonusMinutesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView tvSubTitle;

  private DialogFirstBonusMinutesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnOk, @NonNull TextView tvSubTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.tvSubTitle = tvSubTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFirstBonusMinutesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirstBonusMinutesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching here would make inflate return parent, and bind would then search and cast the
    // parent instead of this layout's root.
    View root = inflater.inflate(R.layout.dialog_first_bonus_minutes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirstBonusMinutesBinding bind(@NonNull View rootView) {
    // Holds the field name of the view being looked up, reported if it is missing.
    String missingId;
    missingId: {
      missingId = "btnCancel";
      TextView btnCancel = rootView.findViewById(R.id.btn_cancel);
      if (btnCancel == null) {
        break missingId;
      }

      missingId = "btnOk";
      TextView btnOk = rootView.findViewById(R.id.btn_ok);
      if (btnOk == null) {
        break missingId;
      }

      missingId = "tvSubTitle";
      // Looked up under the mixed-case id tv_subTitle. If that id is absent, the exception names
      // tvSubTitle.
      TextView tvSubTitle = rootView.findViewById(R.id.tv_subTitle);
      if (tvSubTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null views.
      return new DialogFirstBonusMinutesBinding((LinearLayout) rootView, btnCancel, btnOk,
          tvSubTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
