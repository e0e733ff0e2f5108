/*
 * Builds an editing toolbar whose recover, apply, cancel and add buttons forward to an
 * onActionClickListener, plus a spinner listing saved plans followed by a final "new plan" entry.
 * The caller must call setSpinnerList, and optionally setSpinnerSelection, before initView,
 * because initView builds the adapter from that list and applies the stored selection. The spinner
 * handler caps the list at nine plans and reports other choices along with the list length, so the
 * listener can tell the trailing entry apart. addNewPlan then inserts a plan name before that
 * entry.
 */
package com.controller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.controller.gamepad.R;
import com.controller.manager.ResourceManager;

import java.util.ArrayList;

public class EditHandleLayout extends LinearLayout {

    private static final String TAG = EditHandleLayout.class.getSimpleName();

    private Button mImageView_recover;
    private Button mImageView_aply;
    private Button mImageView_cancel;
    private Button mImgaeView_add;
    private Spinner mSpinner;
    /**
     * This is the last position handled. It is set before initView to pick the first shown item,
     * and it is updated by the selection handler.
     */
    private int selection;

    private ArrayList<String> mStrings;

    private onActionClickListener mOnActionClickListener;

    private ArrayAdapter<String> adapter;
    private Context mContext;
    public void setOnActionClickListener(onActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    public EditHandleLayout(Context context) {
        this(context,null);
    }

    public EditHandleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    /**
     * This only builds the list. The spinner picks it up when initView runs.
     */
    public void setSpinnerList(int planNum){

        mStrings = createSpinnerData(planNum);
    }

    /**
     * For example, planNum 3 gives four items: plans 1 to 3 at positions 0 to 2, and the "new
     * plan" entry at position 3.
     */
    private ArrayList<String> createSpinnerData(int planNum){

        ArrayList<String> mlist = new ArrayList<>();
        for(int i =0;i<planNum;i++){

            mlist.add("配置方案"+(i+1));
        }
        mlist.add("新建方案+");

        return mlist;

    }


    /**
     * Inflates into this layout and wires the buttons. mStrings must already be set, because the
     * adapter is built from it.
     */
    public void initView(){

        View view = LayoutInflater.from(ResourceManager.getContext()).inflate(ResourceManager.getLayout("lp_edithandle"), this);

        mImageView_recover = view.findViewById(R.id.img_recover);
        mImageView_recover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mOnActionClickListener != null){
                    mOnActionClickListener.onRecover();
                }
            }
        });

        mImageView_aply = view.findViewById(R.id.img_aply);
        mImageView_aply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mOnActionClickListener != null){
                    mOnActionClickListener.onApply();
                }
            }
        });

        mImageView_cancel = view.findViewById(R.id.img_cancel);
        mImageView_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mOnActionClickListener != null){
                    mOnActionClickListener.onCancel();
                }
            }
        });

        mImgaeView_add = view.findViewById(R.id.img_add);
        mImgaeView_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnActionClickListener != null){
                    mOnActionClickListener.onAdd(mImgaeView_add);
                }
            }
        });

        mSpinner = view.findViewById(R.id.spinner);
        adapter = new ArrayAdapter<String>(ResourceManager.getContext(), ResourceManager.getLayoutId("item_dropdown"),mStrings);
        mSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mSpinner.setSelection(selection);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Repeated positions are skipped, including the initial callback for the position
                // set in initView.
                if(selection == position)
                    return;

                selection = position;
                // The last item is the "new plan" entry, and a size of 10 or more means nine plans
                // already exist. In that case the spinner is moved back to the last real plan, and
                // the listener is not called for this position.
                if(position == mStrings.size() - 1&&mStrings.size()>=10) {

                    Toast.makeText(mContext.getApplicationContext(),"最多只支持保存9套方案",Toast.LENGTH_SHORT).show();
                    mSpinner.setSelection(mStrings.size()-2);
                    return;
                }
                // The length is passed so the listener can test position == length - 1 for the
                // "new plan" entry.
                if(mOnActionClickListener != null)
                    mOnActionClickListener.onPositionSelect(position,mStrings.size());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * For example, with 3 plans the count is 4, so "配置方案4" is inserted at position 3, ahead of the
     * "new plan" entry, and the new plan is selected. ArrayAdapter inserts into mStrings, so the
     * size checks in the selection handler see it. initView must run first.
     */
    public void addNewPlan(){

        int size = adapter.getCount();
        adapter.insert("配置方案"+size,size-1);
        mSpinner.setSelection(adapter.getCount()-2);
    }

    /**
     * This stores the value only. Before initView it sets the initial item, and afterwards it just
     * changes what the handler compares against.
     */
    public void setSpinnerSelection(int position){

        this.selection = position;
    }
    public  interface onActionClickListener{

        void onRecover();
        void onApply();
        void onCancel();
        void onAdd(Button view);
        void onPositionSelect(int position,int length);
    }
}
