/*
 * Binds the thirty-one views of the activity_search layout to typed final fields: etKeyword, the
 * letter keys keyboardA to keyboardZ, keyboardClear, keyboardDel, recyclerView and tvSearchTitle.
 * Both inflate methods pass the inflated root to bind, which searches for each view by resource ID
 * in field-name order and throws at the first absent one, naming its field. Only a complete set of
 * lookups reaches the private constructor, so a binding never exists with a missing view. The root
 * itself is kept as a LinearLayout and returned by getRoot.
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

/**
 * Thirty of the thirty-one child fields are TextViews, recyclerView being the only other type.
 */
public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound as a TextView, so only TextView methods are reachable through this field without a cast,
   * whatever subclass the layout declares there.
   */
  @NonNull
  public final TextView etKeyword;

  /**
   * keyboardA through keyboardZ map one to one onto the ids keyboard_A through keyboard_Z.
   * keyboardClear and keyboardDel are declared among them in name order, after keyboardC and
   * keyboardD.
   */
  @NonNull
  public final TextView keyboardA;

  @NonNull
  public final TextView keyboardB;

  @NonNull
  public final TextView keyboardC;

  @NonNull
  public final TextView keyboardClear;

  @NonNull
  public final TextView keyboardD;

  @NonNull
  public final TextView keyboardDel;

  @NonNull
  public final TextView keyboardE;

  @NonNull
  public final TextView keyboardF;

  @NonNull
  public final TextView keyboardG;

  @NonNull
  public final TextView keyboardH;

  @NonNull
  public final TextView keyboardI;

  @NonNull
  public final TextView keyboardJ;

  @NonNull
  public final TextView keyboardK;

  @NonNull
  public final TextView keyboardL;

  @NonNull
  public final TextView keyboardM;

  @NonNull
  public final TextView keyboardN;

  @NonNull
  public final TextView keyboardO;

  @NonNull
  public final TextView keyboardP;

  @NonNull
  public final TextView keyboardQ;

  @NonNull
  public final TextView keyboardR;

  @NonNull
  public final TextView keyboardS;

  @NonNull
  public final TextView keyboardT;

  @NonNull
  public final TextView keyboardU;

  @NonNull
  public final TextView keyboardV;

  @NonNull
  public final TextView keyboardW;

  @NonNull
  public final TextView keyboardX;

  @NonNull
  public final TextView keyboardY;

  @NonNull
  public final TextView keyboardZ;

  /**
   * Found by R.id.recyclerView, an id ActivityVipCenterBinding also uses; each lookup searches
   * only from the root passed to bind, so the two bindings do not interfere.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvSearchTitle;

  /**
   * Private, so only bind constructs this. Thirty parameters share the TextView type and are
   * matched by position, so passing keyboardD in keyboardClear's slot would compile and silently
   * wire the wrong key.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull TextView etKeyword,
      @NonNull TextView keyboardA, @NonNull TextView keyboardB, @NonNull TextView keyboardC,
      @NonNull TextView keyboardClear, @NonNull TextView keyboardD, @NonNull TextView keyboardDel,
      @NonNull TextView keyboardE, @NonNull TextView keyboardF, @NonNull TextView keyboardG,
      @NonNull TextView keyboardH, @NonNull TextView keyboardI, @NonNull TextView keyboardJ,
      @NonNull TextView keyboardK, @NonNull TextView keyboardL, @NonNull TextView keyboardM,
      @NonNull TextView keyboardN, @NonNull TextView keyboardO, @NonNull TextView keyboardP,
      @NonNull TextView keyboardQ, @NonNull TextView keyboardR, @NonNull TextView keyboardS,
      @NonNull TextView keyboardT, @NonNull TextView keyboardU, @NonNull TextView keyboardV,
      @NonNull TextView keyboardW, @NonNull TextView keyboardX, @NonNull TextView keyboardY,
      @NonNull TextView keyboardZ, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvSearchTitle) {
    this.rootView = rootView;
    this.etKeyword = etKeyword;
    this.keyboardA = keyboardA;
    this.keyboardB = keyboardB;
    this.keyboardC = keyboardC;
    this.keyboardClear = keyboardClear;
    this.keyboardD = keyboardD;
    this.keyboardDel = keyboardDel;
    this.keyboardE = keyboardE;
    this.keyboardF = keyboardF;
    this.keyboardG = keyboardG;
    this.keyboardH = keyboardH;
    this.keyboardI = keyboardI;
    this.keyboardJ = keyboardJ;
    this.keyboardK = keyboardK;
    this.keyboardL = keyboardL;
    this.keyboardM = keyboardM;
    this.keyboardN = keyboardN;
    this.keyboardO = keyboardO;
    this.keyboardP = keyboardP;
    this.keyboardQ = keyboardQ;
    this.keyboardR = keyboardR;
    this.keyboardS = keyboardS;
    this.keyboardT = keyboardT;
    this.keyboardU = keyboardU;
    this.keyboardV = keyboardV;
    this.keyboardW = keyboardW;
    this.keyboardX = keyboardX;
    this.keyboardY = keyboardY;
    this.keyboardZ = keyboardZ;
    this.recyclerView = recyclerView;
    this.tvSearchTitle = tvSearchTitle;
  }

  /**
   * Returns the same LinearLayout that bind cast and stored; no lookup happens here.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater cannot build layout params for the XML root, so its layout
   * attributes are not applied and nothing is attached.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from it while
    // still returning the layout's own root, which bind needs to cast to LinearLayout.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true, since it is used here
      // unchecked.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If only keyboard_Q is absent, the first nineteen lookups succeed and the twentieth breaks out
   * with missingId set to "keyboardQ". recyclerView and tvSearchTitle are never searched, and the
   * message reads "Missing required view with ID: keyboardQ".
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Name of the first required view that could not be found
    String missingId;
    // Each step assigns missingId before its lookup, so a break always carries the name of the
    // view that just failed. The labelled block lets every failure share the one throw below.
    missingId: {
      missingId = "etKeyword";
      TextView etKeyword = rootView.findViewById(R.id.et_keyword);
      if (etKeyword == null) {
        break missingId;
      }

      missingId = "keyboardA";
      TextView keyboardA = rootView.findViewById(R.id.keyboard_A);
      if (keyboardA == null) {
        break missingId;
      }

      missingId = "keyboardB";
      TextView keyboardB = rootView.findViewById(R.id.keyboard_B);
      if (keyboardB == null) {
        break missingId;
      }

      missingId = "keyboardC";
      TextView keyboardC = rootView.findViewById(R.id.keyboard_C);
      if (keyboardC == null) {
        break missingId;
      }

      // Lookups follow field-name order, so clear is checked between C and D; with both keyboard_C
      // and keyboard_clear absent, only keyboardC is reported.
      missingId = "keyboardClear";
      TextView keyboardClear = rootView.findViewById(R.id.keyboard_clear);
      if (keyboardClear == null) {
        break missingId;
      }

      missingId = "keyboardD";
      TextView keyboardD = rootView.findViewById(R.id.keyboard_D);
      if (keyboardD == null) {
        break missingId;
      }

      missingId = "keyboardDel";
      TextView keyboardDel = rootView.findViewById(R.id.keyboard_del);
      if (keyboardDel == null) {
        break missingId;
      }

      missingId = "keyboardE";
      TextView keyboardE = rootView.findViewById(R.id.keyboard_E);
      if (keyboardE == null) {
        break missingId;
      }

      missingId = "keyboardF";
      TextView keyboardF = rootView.findViewById(R.id.keyboard_F);
      if (keyboardF == null) {
        break missingId;
      }

      missingId = "keyboardG";
      TextView keyboardG = rootView.findViewById(R.id.keyboard_G);
      if (keyboardG == null) {
        break missingId;
      }

      missingId = "keyboardH";
      TextView keyboardH = rootView.findViewById(R.id.keyboard_H);
      if (keyboardH == null) {
        break missingId;
      }

      missingId = "keyboardI";
      TextView keyboardI = rootView.findViewById(R.id.keyboard_I);
      if (keyboardI == null) {
        break missingId;
      }

      missingId = "keyboardJ";
      TextView keyboardJ = rootView.findViewById(R.id.keyboard_J);
      if (keyboardJ == null) {
        break missingId;
      }

      missingId = "keyboardK";
      TextView keyboardK = rootView.findViewById(R.id.keyboard_K);
      if (keyboardK == null) {
        break missingId;
      }

      missingId = "keyboardL";
      TextView keyboardL = rootView.findViewById(R.id.keyboard_L);
      if (keyboardL == null) {
        break missingId;
      }

      missingId = "keyboardM";
      TextView keyboardM = rootView.findViewById(R.id.keyboard_M);
      if (keyboardM == null) {
        break missingId;
      }

      missingId = "keyboardN";
      TextView keyboardN = rootView.findViewById(R.id.keyboard_N);
      if (keyboardN == null) {
        break missingId;
      }

      missingId = "keyboardO";
      TextView keyboardO = rootView.findViewById(R.id.keyboard_O);
      if (keyboardO == null) {
        break missingId;
      }

      missingId = "keyboardP";
      TextView keyboardP = rootView.findViewById(R.id.keyboard_P);
      if (keyboardP == null) {
        break missingId;
      }

      missingId = "keyboardQ";
      TextView keyboardQ = rootView.findViewById(R.id.keyboard_Q);
      if (keyboardQ == null) {
        break missingId;
      }

      missingId = "keyboardR";
      TextView keyboardR = rootView.findViewById(R.id.keyboard_R);
      if (keyboardR == null) {
        break missingId;
      }

      missingId = "keyboardS";
      TextView keyboardS = rootView.findViewById(R.id.keyboard_S);
      if (keyboardS == null) {
        break missingId;
      }

      missingId = "keyboardT";
      TextView keyboardT = rootView.findViewById(R.id.keyboard_T);
      if (keyboardT == null) {
        break missingId;
      }

      missingId = "keyboardU";
      TextView keyboardU = rootView.findViewById(R.id.keyboard_U);
      if (keyboardU == null) {
        break missingId;
      }

      missingId = "keyboardV";
      TextView keyboardV = rootView.findViewById(R.id.keyboard_V);
      if (keyboardV == null) {
        break missingId;
      }

      missingId = "keyboardW";
      TextView keyboardW = rootView.findViewById(R.id.keyboard_W);
      if (keyboardW == null) {
        break missingId;
      }

      missingId = "keyboardX";
      TextView keyboardX = rootView.findViewById(R.id.keyboard_X);
      if (keyboardX == null) {
        break missingId;
      }

      missingId = "keyboardY";
      TextView keyboardY = rootView.findViewById(R.id.keyboard_Y);
      if (keyboardY == null) {
        break missingId;
      }

      missingId = "keyboardZ";
      TextView keyboardZ = rootView.findViewById(R.id.keyboard_Z);
      if (keyboardZ == null) {
        break missingId;
      }

      missingId = "recyclerView";
      RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }

      missingId = "tvSearchTitle";
      TextView tvSearchTitle = rootView.findViewById(R.id.tv_search_title);
      if (tvSearchTitle == null) {
        break missingId;
      }

      // Assumes the layout's top view is a LinearLayout; a root of another type fails with
      // ClassCastException rather than the missing-view error.
      return new ActivitySearchBinding((LinearLayout) rootView, etKeyword, keyboardA, keyboardB,
          keyboardC, keyboardClear, keyboardD, keyboardDel, keyboardE, keyboardF, keyboardG,
          keyboardH, keyboardI, keyboardJ, keyboardK, keyboardL, keyboardM, keyboardN, keyboardO,
          keyboardP, keyboardQ, keyboardR, keyboardS, keyboardT, keyboardU, keyboardV, keyboardW,
          keyboardX, keyboardY, keyboardZ, recyclerView, tvSearchTitle);
    }
    // Reached only through a break, since the complete path returns above, so missingId always
    // holds the failed view's name here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
