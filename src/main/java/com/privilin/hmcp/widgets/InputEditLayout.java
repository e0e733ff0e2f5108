/*
 * Builds, in code, a text input bar anchored to the bottom of a full-width RelativeLayout: a
 * horizontal row holding a scrollable single-line edit box and a fixed-size send button. The
 * constructor runs the generate helpers, each of which assigns one field, and then nests their
 * results, so every field is non-null once construction finishes. No listeners are attached here;
 * the getters hand out the root and the inner views for a caller to place and wire up.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.utils.DisplayUtil;
import com.privilin.hmcp.widgets.view.EditTextPreIme;

public class InputEditLayout {

    private static final String TAG = InputEditLayout.class.getSimpleName();

    private Button confirmBtn;
    private LinearLayout linearLayout;

    private RelativeLayout relativeLayout;
    private EditTextPreIme messageTextView;


    /**
     * The helpers must run before the addView calls, which read the fields they set. The edit box
     * goes inside the ScrollView, and the ScrollView sits to the left of the button in the row.
     */
    public InputEditLayout(Context context) {
        relativeLayout = new RelativeLayout(context);
        //1.添加键盘
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        generateLinearLayout(context);
        ScrollView scrollView=generateScrollView(context);
        generateEditTextPreIme(context);
        generateButton(context);
        //3.添加linearLayout
        scrollView.addView(messageTextView);
        linearLayout.addView(scrollView);
        linearLayout.addView(confirmBtn);
        //底部添加
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM pins the row to the root's bottom edge. Passing these params to
        // addView replaces the params set in generateLinearLayout, so the row's height here is
        // WRAP_CONTENT.
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(linearLayout, linearLayoutParams);
    }

    private void generateLinearLayout(Context context) {
        linearLayout = new LinearLayout(context);
        // View.generateViewId exists only from API 17, hence the guard; on older devices the row
        // has no id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            linearLayout.setId(View.generateViewId());
        }
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtil.dp2px(context, 60));
        linearLayout.setLayoutParams(linearLayoutParams);
        // In this ARGB literal, alpha 0x88 over white gives a translucent white backdrop.
        linearLayout.setBackgroundColor(0x88FFFFFF);
        linearLayout.setPadding(DisplayUtil.dp2px(context, 5),DisplayUtil.dp2px(context, 5),DisplayUtil.dp2px(context, 5),DisplayUtil.dp2px(context, 5));
    }

    private ScrollView generateScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        // A width of 0 with weight 1 lets the scroll area take whatever width remains after the
        // button's fixed 100dp and its 10dp of margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                DisplayUtil.dp2px(context, 50),
                1);
        scrollView.setLayoutParams(layoutParams);
        scrollView.setFillViewport(false);//是否拉伸
        scrollView.setVerticalScrollBarEnabled(true);//是否显示垂直滚动条
        return scrollView;
    }

    //4.添加编辑框
    private void generateEditTextPreIme(Context context) {
        messageTextView = new EditTextPreIme(context);
        messageTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
        // setBackground was added in API 16, so on older devices the edit box keeps its default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            messageTextView.setBackground(ResourceManager.getInstance().getResources().getDrawable(R.drawable.hm_input_et_bg));
        }
        messageTextView.setFocusable(true);
        messageTextView.setGravity(Gravity.CENTER_VERTICAL);
        // NO_EXTRACT_UI keeps the keyboard from switching to a full-screen extracted editor, and
        // ACTION_SEND gives the keyboard's action key a send action.
        messageTextView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEND);
        messageTextView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);//只输入文字
        messageTextView.setMaxLines(1);
        messageTextView.setPadding(DisplayUtil.dp2px(context, 5),DisplayUtil.dp2px(context, 5),DisplayUtil.dp2px(context, 5),DisplayUtil.dp2px(context, 5));
        messageTextView.setSingleLine(true);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setCursorVisible(true);
        // setTextCursorDrawable exists only from API 29; below that the default cursor stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            messageTextView.setTextCursorDrawable(ResourceManager.getInstance().getResources().getDrawable(R.drawable.hm_input_et_cursor));
        }
        // The size is converted by sp2px and then applied with COMPLEX_UNIT_PX, so it is not
        // scaled a second time.
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(context, 10));
    }

    //7.添加发送按钮
    private void generateButton(Context context) {
        confirmBtn = new Button(context);
        // The button is fixed at 100dp by 45dp with weight 0, so it never grows. Its 5dp side
        // margins separate it from the edit box and from the row's edge.
        LinearLayout.LayoutParams confirmBtnParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(context, 100), DisplayUtil.dp2px(context, 45),0);
        confirmBtnParams.leftMargin = DisplayUtil.dp2px(context, 5);
        confirmBtnParams.rightMargin = DisplayUtil.dp2px(context, 5);
        confirmBtn.setLayoutParams(confirmBtnParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            confirmBtn.setBackground(ResourceManager.getInstance().getResources().getDrawable(R.drawable.hm_input_send_btn_bg));
        }
        confirmBtn.setGravity(Gravity.CENTER);
        confirmBtn.setText(ResourceManager.getString(R.string.privilin_hmcp_send));
        confirmBtn.setTextColor(Color.BLACK);
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(context, 6));
    }

    /**
     * Returns the root; nothing in this class adds it to a parent, so the caller must attach it.
     */
    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public Button getConfirmBtn() {
        return confirmBtn;
    }

    public EditTextPreIme getMessageTextView() {
        return messageTextView;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }
}
