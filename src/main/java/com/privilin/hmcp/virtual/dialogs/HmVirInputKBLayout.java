/*
 * Builds in code a view tree for the full keyboard: a full-size root, a strip anchored to the
 * bottom, and the keyboard centered inside that strip. Sizes are in dp, converted to pixels
 * through the display density from ResourceManager. No listeners are attached here, so callers
 * reach the views through the getters.
 */
package com.privilin.hmcp.virtual.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.virtual.views.HmVirFullKeyBoardLayout;

public class HmVirInputKBLayout {

    private FrameLayout root;
    private FrameLayout secondRoot;
    private HmVirFullKeyBoardLayout fullKeyboardLayout;

    public HmVirInputKBLayout(Context context) {
        root = new FrameLayout(context);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParams);

        secondRoot = new FrameLayout(context);
        // The strip is 226 dp high and full width. Its background is black with alpha 0x77, so it
        // is partly transparent.
        FrameLayout.LayoutParams secondRootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (226 * ResourceManager.getInstance().getResources().getDisplayMetrics().density), Gravity.BOTTOM);
        secondRoot.setLayoutParams(secondRootParams);
        secondRoot.setBackgroundColor(0x77000000);
        root.addView(secondRoot);

        fullKeyboardLayout = new HmVirFullKeyBoardLayout(context);
        // The keyboard is fixed at 628 by 178 dp and centered in the strip, rather than sized from
        // a container.
        FrameLayout.LayoutParams fullKeyboardLayoutLp = new FrameLayout.LayoutParams((int) (628 * ResourceManager.getInstance().getResources().getDisplayMetrics().density),
                (int) (178 * ResourceManager.getInstance().getResources().getDisplayMetrics().density), Gravity.CENTER);
        fullKeyboardLayout.setLayoutParams(fullKeyboardLayoutLp);
        secondRoot.addView(fullKeyboardLayout);
    }


    public FrameLayout getRoot() {
        return root;
    }

    public HmVirFullKeyBoardLayout getFullKeyboardLayout() {
        return fullKeyboardLayout;
    }

    public FrameLayout getSecondRoot() {
        return secondRoot;
    }
}
