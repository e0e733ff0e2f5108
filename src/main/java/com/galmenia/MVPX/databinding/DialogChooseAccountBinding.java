/*
 * Binds the account-choosing dialog layout to typed fields: a root LinearLayout, two
 * ScaleFrameLayout buttons and a RecyclerView. Both inflate overloads end in bind, and bind can
 * also be called on a tree inflated elsewhere. bind finds each child by id and constructs the
 * object only when all three exist, so no field of a returned instance is null.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleFrameLayout;

public final class DialogChooseAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScaleFrameLayout btnAddAccount;

  @NonNull
  public final ScaleFrameLayout btnManualLogin;

  @NonNull
  public final RecyclerView recyclerView;

  private DialogChooseAccountBinding(@NonNull LinearLayout rootView,
      @NonNull ScaleFrameLayout btnAddAccount, @NonNull ScaleFrameLayout btnManualLogin,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnAddAccount = btnAddAccount;
    this.btnManualLogin = btnManualLogin;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChooseAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChooseAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done below, so bind always gets
    // the layout root rather than the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.dialog_choose_account, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChooseAccountBinding bind(@NonNull View rootView) {
    // Holds the field name of the view being looked up, reported if it is missing.
    String missingId;
    // Lookups run in field order and the first null breaks out. If btn_manual_login is absent, the
    // exception names btnManualLogin and recyclerView is never searched.
    missingId: {
      missingId = "btnAddAccount";
      ScaleFrameLayout btnAddAccount = rootView.findViewById(R.id.btn_add_account);
      if (btnAddAccount == null) {
        break missingId;
      }

      missingId = "btnManualLogin";
      ScaleFrameLayout btnManualLogin = rootView.findViewById(R.id.btn_manual_login);
      if (btnManualLogin == null) {
        break missingId;
      }

      missingId = "recyclerView";
      RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }

      return new DialogChooseAccountBinding((LinearLayout) rootView, btnAddAccount, btnManualLogin,
          recyclerView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
