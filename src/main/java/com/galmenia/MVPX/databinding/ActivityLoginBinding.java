/*
 * Collects the twenty-five required views of R.layout.activity_login behind typed fields. These
 * are two buttons, a phone field, a ten-key number pad, back, clear, delete and submit controls,
 * six verification-code cells and a verification phone label. Both inflate overloads build the
 * tree and then call bind. bind looks up each view by ID in a fixed order and constructs the
 * binding only when every lookup succeeds; otherwise it throws, naming the first view it failed to
 * find. Fields are final and assigned once in the private constructor, so a binding describes
 * exactly one inflated tree.
 */
package com.galmenia.MVPX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.widgets.ScaleLinearLayout;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Top of the bound tree and the view returned by getRoot; bind requires it to be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScaleLinearLayout btnPrivate;

  @NonNull
  public final ScaleLinearLayout btnSubmit;

  /**
   * Typed as TextView, so bind accepts a TextView or any subclass under et_phone, but callers see
   * only the TextView API unless they cast.
   */
  @NonNull
  public final TextView etPhone;

  @NonNull
  public final LinearLayout llVerifyCode;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvDelete;

  /**
   * tvNum0 through tvNum9 are ten separate fields rather than an array. Code that treats the
   * number pad uniformly has to list them one by one, and the digit in each name matches the digit
   * in its resource ID, for example tvNum7 comes from R.id.tv_num_7.
   */
  @NonNull
  public final TextView tvNum0;

  @NonNull
  public final TextView tvNum1;

  @NonNull
  public final TextView tvNum2;

  @NonNull
  public final TextView tvNum3;

  @NonNull
  public final TextView tvNum4;

  @NonNull
  public final TextView tvNum5;

  @NonNull
  public final TextView tvNum6;

  @NonNull
  public final TextView tvNum7;

  @NonNull
  public final TextView tvNum8;

  @NonNull
  public final TextView tvNum9;

  @NonNull
  public final TextView tvSubmit;

  /**
   * tvVerifyCode1 through tvVerifyCode6 are six separate cells looked up by R.id.tv_verify_code_1
   * to _6; no field holds them as a group.
   */
  @NonNull
  public final TextView tvVerifyCode1;

  @NonNull
  public final TextView tvVerifyCode2;

  @NonNull
  public final TextView tvVerifyCode3;

  @NonNull
  public final TextView tvVerifyCode4;

  @NonNull
  public final TextView tvVerifyCode5;

  @NonNull
  public final TextView tvVerifyCode6;

  @NonNull
  public final TextView tvVerifyCodePhone;

  /**
   * Reachable only through bind, which has already checked that none of the twenty-five views is
   * missing; here the arguments are just stored.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView,
      @NonNull ScaleLinearLayout btnPrivate, @NonNull ScaleLinearLayout btnSubmit,
      @NonNull TextView etPhone, @NonNull LinearLayout llVerifyCode, @NonNull TextView tvBack,
      @NonNull TextView tvClear, @NonNull TextView tvDelete, @NonNull TextView tvNum0,
      @NonNull TextView tvNum1, @NonNull TextView tvNum2, @NonNull TextView tvNum3,
      @NonNull TextView tvNum4, @NonNull TextView tvNum5, @NonNull TextView tvNum6,
      @NonNull TextView tvNum7, @NonNull TextView tvNum8, @NonNull TextView tvNum9,
      @NonNull TextView tvSubmit, @NonNull TextView tvVerifyCode1,
      @NonNull TextView tvVerifyCode2, @NonNull TextView tvVerifyCode3,
      @NonNull TextView tvVerifyCode4, @NonNull TextView tvVerifyCode5,
      @NonNull TextView tvVerifyCode6, @NonNull TextView tvVerifyCodePhone) {
    this.rootView = rootView;
    this.btnPrivate = btnPrivate;
    this.btnSubmit = btnSubmit;
    this.etPhone = etPhone;
    this.llVerifyCode = llVerifyCode;
    this.tvBack = tvBack;
    this.tvClear = tvClear;
    this.tvDelete = tvDelete;
    this.tvNum0 = tvNum0;
    this.tvNum1 = tvNum1;
    this.tvNum2 = tvNum2;
    this.tvNum3 = tvNum3;
    this.tvNum4 = tvNum4;
    this.tvNum5 = tvNum5;
    this.tvNum6 = tvNum6;
    this.tvNum7 = tvNum7;
    this.tvNum8 = tvNum8;
    this.tvNum9 = tvNum9;
    this.tvSubmit = tvSubmit;
    this.tvVerifyCode1 = tvVerifyCode1;
    this.tvVerifyCode2 = tvVerifyCode2;
    this.tvVerifyCode3 = tvVerifyCode3;
    this.tvVerifyCode4 = tvVerifyCode4;
    this.tvVerifyCode5 = tvVerifyCode5;
    this.tvVerifyCode6 = tvVerifyCode6;
    this.tvVerifyCodePhone = tvVerifyCodePhone;
  }

  /**
   * Returns the FrameLayout that bind received. It is not attached anywhere unless the
   * three-argument inflate was told to attach it.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with no parent and no attaching. The caller places
   * getRoot() into a window or container.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the return value is the new root rather than the
    // parent. That keeps bind searching the login tree, and parent still supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // With attachToParent true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches rootView and its descendants for each required ID, in the order the fields are
   * declared. The first absent ID stops the search.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Holds the field name of the lookup in progress, so it is correct at the moment of any break.
    String missingId;
    // Every null check breaks out of this labeled block to the throw after it. Only a full run
    // reaches the return. For example, if all ten number keys exist but tv_submit does not,
    // missingId is "tvSubmit" when the break happens.
    missingId: {
      missingId = "btnPrivate";
      ScaleLinearLayout btnPrivate = (ScaleLinearLayout) rootView.findViewById(R.id.btn_private);
      if (btnPrivate == null) {
        break missingId;
      }

      missingId = "btnSubmit";
      ScaleLinearLayout btnSubmit = (ScaleLinearLayout) rootView.findViewById(R.id.btn_submit);
      if (btnSubmit == null) {
        break missingId;
      }

      missingId = "etPhone";
      TextView etPhone = (TextView) rootView.findViewById(R.id.et_phone);
      if (etPhone == null) {
        break missingId;
      }

      missingId = "llVerifyCode";
      LinearLayout llVerifyCode = (LinearLayout) rootView.findViewById(R.id.ll_verify_code);
      if (llVerifyCode == null) {
        break missingId;
      }

      missingId = "tvBack";
      TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);
      if (tvBack == null) {
        break missingId;
      }

      missingId = "tvClear";
      TextView tvClear = (TextView) rootView.findViewById(R.id.tv_clear);
      if (tvClear == null) {
        break missingId;
      }

      missingId = "tvDelete";
      TextView tvDelete = (TextView) rootView.findViewById(R.id.tv_delete);
      if (tvDelete == null) {
        break missingId;
      }

      missingId = "tvNum0";
      TextView tvNum0 = (TextView) rootView.findViewById(R.id.tv_num_0);
      if (tvNum0 == null) {
        break missingId;
      }

      missingId = "tvNum1";
      TextView tvNum1 = (TextView) rootView.findViewById(R.id.tv_num_1);
      if (tvNum1 == null) {
        break missingId;
      }

      missingId = "tvNum2";
      TextView tvNum2 = (TextView) rootView.findViewById(R.id.tv_num_2);
      if (tvNum2 == null) {
        break missingId;
      }

      missingId = "tvNum3";
      TextView tvNum3 = (TextView) rootView.findViewById(R.id.tv_num_3);
      if (tvNum3 == null) {
        break missingId;
      }

      missingId = "tvNum4";
      TextView tvNum4 = (TextView) rootView.findViewById(R.id.tv_num_4);
      if (tvNum4 == null) {
        break missingId;
      }

      missingId = "tvNum5";
      TextView tvNum5 = (TextView) rootView.findViewById(R.id.tv_num_5);
      if (tvNum5 == null) {
        break missingId;
      }

      missingId = "tvNum6";
      TextView tvNum6 = (TextView) rootView.findViewById(R.id.tv_num_6);
      if (tvNum6 == null) {
        break missingId;
      }

      missingId = "tvNum7";
      TextView tvNum7 = (TextView) rootView.findViewById(R.id.tv_num_7);
      if (tvNum7 == null) {
        break missingId;
      }

      missingId = "tvNum8";
      TextView tvNum8 = (TextView) rootView.findViewById(R.id.tv_num_8);
      if (tvNum8 == null) {
        break missingId;
      }

      missingId = "tvNum9";
      TextView tvNum9 = (TextView) rootView.findViewById(R.id.tv_num_9);
      if (tvNum9 == null) {
        break missingId;
      }

      missingId = "tvSubmit";
      TextView tvSubmit = (TextView) rootView.findViewById(R.id.tv_submit);
      if (tvSubmit == null) {
        break missingId;
      }

      missingId = "tvVerifyCode1";
      TextView tvVerifyCode1 = (TextView) rootView.findViewById(R.id.tv_verify_code_1);
      if (tvVerifyCode1 == null) {
        break missingId;
      }

      missingId = "tvVerifyCode2";
      TextView tvVerifyCode2 = (TextView) rootView.findViewById(R.id.tv_verify_code_2);
      if (tvVerifyCode2 == null) {
        break missingId;
      }

      missingId = "tvVerifyCode3";
      TextView tvVerifyCode3 = (TextView) rootView.findViewById(R.id.tv_verify_code_3);
      if (tvVerifyCode3 == null) {
        break missingId;
      }

      missingId = "tvVerifyCode4";
      TextView tvVerifyCode4 = (TextView) rootView.findViewById(R.id.tv_verify_code_4);
      if (tvVerifyCode4 == null) {
        break missingId;
      }

      missingId = "tvVerifyCode5";
      TextView tvVerifyCode5 = (TextView) rootView.findViewById(R.id.tv_verify_code_5);
      if (tvVerifyCode5 == null) {
        break missingId;
      }

      missingId = "tvVerifyCode6";
      TextView tvVerifyCode6 = (TextView) rootView.findViewById(R.id.tv_verify_code_6);
      if (tvVerifyCode6 == null) {
        break missingId;
      }

      missingId = "tvVerifyCodePhone";
      TextView tvVerifyCodePhone = (TextView) rootView.findViewById(R.id.tv_verify_code_phone);
      if (tvVerifyCodePhone == null) {
        break missingId;
      }

      // The cast of the root is checked only here. A root of another class throws
      // ClassCastException, and so does any found view whose class does not fit its field.
      return new ActivityLoginBinding((FrameLayout) rootView, btnPrivate, btnSubmit, etPhone,
          llVerifyCode, tvBack, tvClear, tvDelete, tvNum0, tvNum1, tvNum2, tvNum3, tvNum4, tvNum5,
          tvNum6, tvNum7, tvNum8, tvNum9, tvSubmit, tvVerifyCode1, tvVerifyCode2, tvVerifyCode3,
          tvVerifyCode4, tvVerifyCode5, tvVerifyCode6, tvVerifyCodePhone);
    }
    // The message names the field, for example "Missing required view with ID: tvVerifyCode3", not
    // the resource ID tv_verify_code_3.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
