/*
 * Runs a full-screen dialog for editing one key: its description text, a size level chosen from
 * five scale steps shown as dots, and delete, cancel and apply actions. The caller sets the
 * listener, calls setOriginStatus with the key's current level, then shown with its text. Apply
 * clamps the chosen level and reports the description, the transparency value, the ratio of the
 * new scale to the original, and the chosen level index. Each button dismisses the dialog only
 * when a listener is set.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.controller.gamepad.R;
import com.controller.manager.ResourceManager;

public class CustomDialog extends Dialog {

    public interface OnActionListener {

        void onCancel();
        void onDelete();
        /**
         * The last parameter receives the chosen level index (0 to 4), not a resource.
         */
        void onApply(String desc,int transparency,float scale,int resId);

    }

    public OnActionListener mOnActionListener;

    private View mDialogView ;
    public EditText et_key;
    public Button mButton_cancel;
    public Button mButton_apply;
    public Button mButton_delete;
    private ImageView mImageView_big;
    private ImageView mImageView_small;
    private SeekBar mSeekBar;

    private View mView_1;
    private View mView_2;
    private View mView_3;
    private View mView_4;
    private View mView_5;

    /**
     * changeIndex is the level being chosen, and index is the level the key had when the dialog
     * opened. Both are set together by setOriginStatus.
     */
    private int changeIndex;

    /**
     * These are the five level scales, and their positions line up with the five indicator dots.
     */
    float [] scale = {0.6f,1f,1.4f,1.8f,2.2f};
    private int index;

    /**
     * This is the transparency value passed to onApply, and it starts at 50.
     */
    private int mprogress = 50;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public CustomDialog setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    public static CustomDialog getInstance(Context context){
        return new CustomDialog(context, R.style.LPKeyboardStyle);
    }
    private void init(Context context) {
        mDialogView = View.inflate(ResourceManager.getContext(), ResourceManager.getLayoutId("delete_edit_key_layout"), null);
        et_key = mDialogView.findViewById(R.id.et_desc);

        mButton_apply = mDialogView.findViewById(R.id.btn_apply);
        mButton_cancel = mDialogView.findViewById(R.id.btn_cancel);
        mButton_delete = mDialogView.findViewById(R.id.btn_delete);

        mButton_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing, and the dialog stays open.
                if (mOnActionListener != null) {
                    mOnActionListener.onDelete();
                    CustomDialog.this.dismiss();
                }
            }
        });
        mButton_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onCancel();
                    CustomDialog.this.dismiss();
                }
            }
        });

        mButton_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    // The small and big handlers change changeIndex without bounds, so it is
                    // pulled back into 0 to 4 here before it is used as an array index.
                    if(changeIndex > scale.length - 1)
                        changeIndex = scale.length - 1;

                    if(changeIndex < 0){
                        changeIndex = 0;
                    }
                    // The result is a ratio, not an absolute scale. From index 1 (1f) to level 3
                    // (1.8f) it gives 1.8, and from index 2 (1.4f) to 0 (0.6f) it gives about
                    // 0.43.
                    float  sca = scale[changeIndex]/scale[index];
                    mOnActionListener.onApply(et_key.getText().toString(),mprogress,sca,changeIndex);
                    CustomDialog.this.dismiss();
                }
            }
        });

        mImageView_small = mDialogView.findViewById(R.id.img_small);
        mImageView_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dots are redrawn only while the value is still in range, but the counter
                // keeps going below 0.
                changeIndex--;
                if(changeIndex >= 0){
                    showSelectBackgroud(changeIndex);
                }

            }
        });

        mImageView_big = mDialogView.findViewById(R.id.img_big);
        mImageView_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Past the last level the counter keeps rising, but the dots stay unchanged.
                changeIndex++;
                if(changeIndex <= scale.length - 1){
                    showSelectBackgroud(changeIndex);
                }
            }
        });

        mView_1 = mDialogView.findViewById(R.id.view_first);
        mView_2 = mDialogView.findViewById(R.id.view_second);
        mView_3 = mDialogView.findViewById(R.id.view_three);
        mView_4 = mDialogView.findViewById(R.id.view_four);
        mView_5 = mDialogView.findViewById(R.id.view_five);

        setContentView(mDialogView);
    }

    /**
     * Marks the dot at the given level as selected and all the others as plain. A value outside 0
     * to 4 leaves every dot plain.
     */
    private void showSelectBackgroud(int index){

        Resources resources = ResourceManager.getContext().getResources();
        Drawable selectedDot = resources.getDrawable(R.drawable.lp_circle_select);
        Drawable dot = resources.getDrawable(R.drawable.lp_circle);

        mView_1.setBackground(index == 0?selectedDot:dot);
        mView_2.setBackground(index == 1?selectedDot:dot);
        mView_3.setBackground(index == 2?selectedDot:dot);
        mView_4.setBackground(index == 3?selectedDot:dot);
        mView_5.setBackground(index == 4?selectedDot:dot);

    }

    /**
     * This must be called with a value from 0 to 4 before apply. index is the divisor level in the
     * apply handler and defaults to 0, which is the 0.6f scale.
     */
    public CustomDialog  setOriginStatus(int index){

        this.index = index;
        this.changeIndex = index;

        showSelectBackgroud(index);

        return this;
    }

    public void shown(String desc) {
    	// The text is set after the dialog is shown. A null desc is passed to setText, and the
    	// cursor move is skipped.
    	super.show();
        et_key.setText(desc);
        if (desc != null) {
            //将光标移动到文本最后
            et_key.setSelection(desc.length());
        }
    }

}
