/*
 * Shows a full-screen dialog of selectable key buttons, which are built from the "addkey.json"
 * virtual controller config. Each button reports its selected state to a listener that keeps
 * mHashMap in step, keyed by the button's entity id. On apply, the number of selected keys picks
 * the outcome: with none it shows a toast and stays open, with one it looks up that key's config
 * entity and reports it as a single key, and with more it reports the whole map as a combined key.
 * Button positions are in config units that are multiplied by the screen density read in init.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.controller.gamepad.R;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.input.virtualController.view.SingleKeyButton;
import com.controller.input.virtualController.view.VirtualControllerConfigLoader;
import com.controller.manager.ResourceManager;

import java.util.HashMap;
import java.util.Map;

public class AddHandleKeyDialog extends Dialog {

    private static final String TAG = AddHandleKeyDialog.class.getSimpleName();
    private Button mButton_cancel;
    private Button mButton_apply;
    private OnAddKeyApplyListener mOnAddKeyApplyListener;
    private View mDialogView;
    private RelativeLayout mRelativeLayout;
    private Context mContext;
    private float screenDensity;
    /**
     * Maps each selected key id to a one-entry map of that key's viewType to the first value of
     * its cmd list. Entries are added and removed only by the buttons' click-state listener, and
     * the size of this map picks the branch in the apply handler.
     */
    private HashMap<Integer, Map<Integer,Integer>> mHashMap = new HashMap<>();
    /**
     * Holds the config loaded by addSubSingleKey. It is null when loading returned null, and in
     * that case no buttons are added and the apply handler returns early.
     */
    private VirtualGroupEntity vritualConfigLocal;

    public interface OnAddKeyApplyListener {
        void onAddCombineKeyApply(HashMap<Integer, Map<Integer, Integer>> keys);
        void onAddSingleKeyApply(VirtualViewEntity key);
    }

    public AddHandleKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public AddHandleKeyDialog setOnAddKeyApplyListener(OnAddKeyApplyListener  onAddKeyApplyListener) {
        mOnAddKeyApplyListener = onAddKeyApplyListener;
        return this;
    }
    private void init(Context context) {
        mContext = context;
        mDialogView = View.inflate(ResourceManager.getContext(), ResourceManager.getLayoutId("add_handle_key_layout"), null);
        mButton_cancel = mDialogView.findViewById(R.id.btn_cancel_add);
        mButton_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddHandleKeyDialog.this.dismiss();
            }
        });

        mButton_apply = mDialogView.findViewById(R.id.btn_apply_add);
        mButton_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the handler returns before dismiss, so the dialog stays
                // open.
                if(mHashMap.size() == 0)
                {
                    Toast.makeText(mContext.getApplicationContext(),"请选择要添加的按键",Toast.LENGTH_SHORT).show();
                    return;
                }else if(mHashMap.size() == 1){

                    VirtualViewEntity mKey = null;
                    if(mOnAddKeyApplyListener != null) {
		    // The map has exactly one entry here. The inner scan goes through every config key
		    // without breaking, so if more than one entry shares the id, the last one wins.
		    for(int key : mHashMap.keySet()){

                        	if(vritualConfigLocal != null) {
                            		for (int i = 0; i < vritualConfigLocal.keys.size(); i++) {

                                		VirtualViewEntity vritualViewEntity = vritualConfigLocal.keys.get(i);
                                		if (key == vritualViewEntity.id) {
                                    		mKey = vritualViewEntity;
                                		}
                            		}
                        	}else{
					// Returning here skips dismiss, so the dialog stays open without calling the
					// listener.
					return;
				}
		    }
                        // If no config entry has the selected id, the handler again returns before
                        // dismiss.
                        if(mKey == null){
                            		return;
                        }
                        mOnAddKeyApplyListener.onAddSingleKeyApply(mKey);
                    }
                }else{
		   if(mOnAddKeyApplyListener != null) {

			// The dialog's own map object is passed, not a copy.
			mOnAddKeyApplyListener.onAddCombineKeyApply(mHashMap);

		   } 
		}
                // This is also reached when the listener is null, so the dialog then closes
                // without reporting anything.
                AddHandleKeyDialog.this.dismiss();
            }
        });

        mRelativeLayout = mDialogView.findViewById(R.id.rel_addKey);

        // The density must be read before addSubSingleKey, because every button's margins and size
        // are multiplied by it.
        WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display d = m.getDefaultDisplay();
        d.getMetrics(metrics);

        screenDensity = metrics.density;

        // This call depends on mRelativeLayout and screenDensity, which are set above.
        addSubSingleKey();

        setContentView(mDialogView);
    }


    public static AddHandleKeyDialog getInstance(Context context){
        return new AddHandleKeyDialog(context, R.style.LPKeyboardStyle);
    }

    /**
     * Loads the config, then creates one SingleKeyButton per entry in keys order and places it in
     * mRelativeLayout. The loaded config is kept for the later lookup in the apply handler.
     */
    public void addSubSingleKey() {

        VirtualControllerConfigLoader virtualControllerConfigLoader = new VirtualControllerConfigLoader();
        vritualConfigLocal = virtualControllerConfigLoader.getVritualConfigLocal("addkey.json");
        if (vritualConfigLocal == null) {
            return;
        }
        SingleKeyButton singleKeyButton = null;

        for (int i = 0; i < vritualConfigLocal.keys.size(); i++) {

            final VirtualViewEntity viewEntity = vritualConfigLocal.keys.get(i);

            singleKeyButton = new SingleKeyButton(mContext, viewEntity.id, this);
            // Every button gets the same view id. Selection is tracked by the entity id passed to
            // the constructor, not by this view id.
            singleKeyButton.setId(R.id.gamePad_id_add);
            singleKeyButton.setText(viewEntity.keyData.desc);
            singleKeyButton.setIcon(viewEntity.keyData.bgN, viewEntity.keyData.bgH, viewEntity.keyData.src);
            singleKeyButton.setViewType(viewEntity.keyData.viewType);

            singleKeyButton.setOnClickStateListener(new SingleKeyButton.OnClickStateListener() {
                @Override
                public void onClickState(View v, boolean isSelect,int id) {

                    if(isSelect) {
                    	HashMap<Integer,Integer> mnHashMap = new HashMap<>();
                        // This requires keyData.cmd to hold at least one element, and the first
                        // one must be an Integer. Reselecting a key replaces its entry.
                        mnHashMap.put(viewEntity.keyData.viewType,(Integer) viewEntity.keyData.cmd.get(0));
                        mHashMap.put(id, mnHashMap);
                    }else{
                        mHashMap.remove(id);
                    }
                }
            });

            // The entity itself is changed: with left 0 and right 60, left becomes 400.
            if(viewEntity.keyLayout.left == 0){
                viewEntity.keyLayout.left = 460 - viewEntity.keyLayout.right;
            }

            // Values are truncated to whole pixels. For example, left 400 at density 2.5 gives a
            // left margin of 1000 px, and a width of 45 gives 112 px.
            addElement(singleKeyButton, (int) (viewEntity.keyLayout.left * screenDensity),
                    (int) (viewEntity.keyLayout.top * screenDensity), (int) (viewEntity.keyLayout.width * screenDensity),
                    (int) (viewEntity.keyLayout.height * screenDensity));
        }

    }

    public int getCheckedKeyNum(){
        return mHashMap == null ? 0 : mHashMap.size();
    }

    /**
     * Returns true if any selected key's viewType is 101 or 102.
     */
    public boolean hasLeftOrRightStick(){

        if(mHashMap==null)
            return false;
        for(Map<Integer,Integer> mStringIntegerMap : mHashMap.values()) {
           for(Map.Entry<Integer, Integer> mStringIntegerEntry : mStringIntegerMap.entrySet()) {
                 if(mStringIntegerEntry.getKey()==101 ||
                    mStringIntegerEntry.getKey()==102)
                    return true;
            }
        }
        return false;
    }

    public boolean hasButton(){

        if(mHashMap==null)
            return false;
        for(Map<Integer,Integer> mStringIntegerMap : mHashMap.values()) {
            for(Map.Entry<Integer, Integer> mStringIntegerEntry : mStringIntegerMap.entrySet()) {
                // Only viewType 100 counts here.
                if(mStringIntegerEntry.getKey()==100 )
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);
    }

    
    /**
     * Places the view at an absolute offset from the layout's top-left corner using only the left
     * and top margins.
     */
    public void addElement(SingleKeyButton view, int left, int top, int width, int height) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, top, 0, 0);
        mRelativeLayout.addView(view, layoutParams);
    }
}
