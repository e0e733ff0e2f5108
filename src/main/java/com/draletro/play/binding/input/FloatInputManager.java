/*
 * Draws rectangular focus markers over a RelativeLayout for the input modules of a scene window
 * described by the launch session, and turns the focused marker into mouse clicks sent over the
 * stream connection. Callers bind a context and layout first. selectWindow then sizes the layout
 * against a 1920 by 1080 reference, clears old markers and loads the matching window's modules
 * through loadModules and addFloatView. moveFocus steps between module ids and focusView shows
 * only the chosen marker, while sendClick sends the focused module's click position. The
 * singleton's methods share the views list, focusedView, sceneWindowsBean and scale fields, most
 * of them under the instance lock.
 */
package com.draletro.play.binding.input;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.LsLaunchRspEntity;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.R;
import com.draletro.player.PlayerControl;

import java.util.ArrayList;
import java.util.List;

public class FloatInputManager {

    private boolean active;


    private RelativeLayout layout;
    private Context context;


    private static FloatInputManager instance;
    private TextView focusedView;
    /**
     * Markers created since the last selectWindow; the list stays null until selectWindow runs, so
     * views that addFloatView adds before then are not tracked.
     */
    List<TextView> views = null;


    /**
     * Smallest and largest module id of the loaded window, used as the wrap-around ends when focus
     * moves.
     */
    int maxModuleId, minModuleId;


    private int targetWidth;
    private int targetHeight;

    /**
     * Layout size divided by the 1920 by 1080 reference; both stay 0 until selectWindow sees a
     * non-zero layout size, so every scaled coordinate is 0 before that.
     */
    private float xScale, yScale;


    private LsLaunchRspEntity.SceneWindowsExBean sceneWindowsBean;


    private FloatInputManager() {

    }

    public static FloatInputManager getInstance() {
        if (instance == null) {
            synchronized (FloatInputManager.class) {
                if (instance == null) {
                    instance = new FloatInputManager();
                }
            }
        }
        return instance;
    }

    /**
     * Multiplies and truncates; with a 1280-wide layout xScale is 0.6667, so a left of 300 becomes
     * 200.
     */
    public int scaleCoordinate(int value, boolean width) {
        return (int) (value * (width ? xScale : yScale));
    }

    public enum FocusDirection {
        top, down, zero
    }

    /**
     * Needs a focused view whose tag is an Integer. Module ids are taken as consecutive: with ids
     * 3 to 5 and id 5 focused, down returns 3 and top returns 4. Direction zero, or a current id
     * that is not in the module list, returns null, and focusView then hides every marker.
     */
    public synchronized Integer findAdjacentModuleId(FocusDirection direction) {
        Integer currentModuleId = (Integer) focusedView.getTag();
        List<LsLaunchRspEntity.SceneWindowsExBean.DescBean.ModuleListBean> moduleList = sceneWindowsBean.getDesc().getModuleList();
        for (int i = 0; i < moduleList.size(); i++) {
            if (moduleList.get(i).getModuleId() == currentModuleId) {
                if (direction == FocusDirection.down) {
                    if (currentModuleId == maxModuleId) {
                        return minModuleId;
                    } else {
                        return (int) currentModuleId + 1;
                    }
                } else if (direction == FocusDirection.top) {
                    if (currentModuleId == minModuleId) {
                        return maxModuleId;
                    } else {
                        return (int) currentModuleId - 1;
                    }
                }

            }
        }
        return null;
    }


    /**
     * Drops the shared instance so the next getInstance builds a fresh one. Markers already added
     * stay in the layout, and callers that still hold the old instance keep using it.
     */
    public synchronized void reset() {
        active = false;
        FloatInputManager.instance = null;
    }


    /*
     * 窗口选择
     * */
    public synchronized void selectWindow(int index) {
        // A missing layout, or one not yet laid out, gives zero size; the method then only logs
        // and leaves existing markers in place.
        if (layout == null) {
            targetWidth = 0;
            targetHeight = 0;
        } else {
            targetWidth = layout.getWidth();
            targetHeight = layout.getHeight();
        }
        if (targetWidth != 0 && targetHeight != 0) {
            //输入框占位大小计算，根据画面的大小，把输入框显示在对应的位置
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "targetWidth:" + targetWidth + ",targetHeight:" + targetHeight);
            xScale = targetWidth / 1920f;
            yScale = targetHeight / 1080f;
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "xAs:" + xScale + ",yAs:" + yScale);
            // Old markers are removed before the data is checked, so an empty scene list leaves
            // the layout with no markers.
            clearViews();
            views = new ArrayList<>();
            List<LsLaunchRspEntity.SceneWindowsExBean> mSceneWindowsExBeans = DataCenter.getInstance().getLsSession().getSceneWindows();
            if (mSceneWindowsExBeans == null || mSceneWindowsExBeans.size() == 0) {
                VIULogger.water(VIULogger.WATER, "FloatInputManager", "no data index error");
                return;
            }
            boolean findResult = false;
            // The loop does not stop at a match, so when several windows share the index the last
            // one wins; with no match, sceneWindowsBean keeps its previous value.
            for (int i = 0; i < mSceneWindowsExBeans.size(); i++) {

                if (mSceneWindowsExBeans.get(i).getIndex() == index) {
                    sceneWindowsBean = mSceneWindowsExBeans.get(i);
                    findResult = true;
                }
            }
            if (findResult) {
                    VIULogger.water(VIULogger.WATER, "FloatInputManager", "find index :" + index);
                    loadModules(sceneWindowsBean);
            } else {
                VIULogger.water(VIULogger.WATER, "FloatInputManager", "invalid index can't find entity , index:" + index);

            }

        } else {
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "parenr view size error");
        }


    }

    /*
     * 添加控制按钮
     * */


    public synchronized void addFloatView(int left, int top, int width, int height, int id, boolean isFirst) {
        if (context == null) {
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "context null");
            return;
        }
        TextView textView = new TextView(context);
        // The module id is stored as the tag; findAdjacentModuleId, focusView and sendClick all
        // identify markers by it.
        textView.setTag(id);
        textView.setBackgroundResource(R.drawable.vrviu_float_bg);
        textView.setVisibility(isFirst ? View.VISIBLE : View.INVISIBLE);


        // Sizes and margins arrive in 1920 by 1080 reference units and are mapped to the layout's
        // pixels here.
        width = scaleCoordinate(width, true);
        height = scaleCoordinate(height, false);
        top = scaleCoordinate(top, false);
        left = scaleCoordinate(left, true);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0); // 设置浮动 View 的位置
        if (layout !=null){
            layout.addView(textView, params);
        }
        if (views !=null){
            views.add(textView);
        }

        if (isFirst) {
            focusedView = textView;
        }

        // Set even when no layout is bound and nothing was added.
        active = true;

    }


    /*
     * 绑定页面控件
     * */
    public synchronized void bind(Context mContext, RelativeLayout bFullDesklayout) {
        // Keeps the application context rather than the passed one; it is used only to create
        // marker views.
        this.context = mContext.getApplicationContext();
        layout = bFullDesklayout;
    }


    /*
     * 加载控制按钮
     * */
    public synchronized void loadModules(LsLaunchRspEntity.SceneWindowsExBean sceneWindowsExBean) {
        // Nothing loads while the float-view input setting is off, and after selectWindow's
        // clearViews this leaves active false.
        if (!DataCenter.getInstance().getSettings().isOpenFloatViewInput()) {
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "openFloatViewInput false :");
            return;
        }
        if (sceneWindowsExBean == null) {
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "sceneWindowsExBean null :");
            return;
        }
        List<LsLaunchRspEntity.SceneWindowsExBean.DescBean.ModuleListBean> moduleList = sceneWindowsExBean.getDesc().getModuleList();
        if (moduleList == null || moduleList.size() == 0) {
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "moduleList null :");
            return;
        }
        VIULogger.water(VIULogger.WATER, "FloatInputManager", "moduleList size :" + moduleList.size());

        // Min and max ids are gathered while markers are added; only the first module's marker is
        // made visible and focused.
        for (int i = 0; i < moduleList.size(); i++) {
            LsLaunchRspEntity.SceneWindowsExBean.DescBean.ModuleListBean moduleListBean = moduleList.get(i);
            if (i == 0) {
                maxModuleId = minModuleId = moduleListBean.getModuleId();
            } else {
                maxModuleId = Math.max(moduleListBean.getModuleId(), maxModuleId);
                minModuleId = Math.min(moduleListBean.getModuleId(), minModuleId);
            }
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "moduleList size :" + moduleList.size());

            addFloatView(moduleListBean.getLayout().getLeft(), moduleListBean.getLayout().getTop(), moduleListBean.getLayout().getWidth(), moduleListBean.getLayout().getHeight(), moduleListBean.getModuleId(), i == 0);


        }
        VIULogger.water(VIULogger.WATER, "FloatInputManager", "maxModuleId:" + maxModuleId + ",minModuleId:" + minModuleId);


    }


    public synchronized void focusView(final Object id) {
        if (views == null) {
            return;
        }
        for (int i = 0; i < views.size(); i++) {
            // Compares tags by value, so any Integer with the same id matches. Views that do not
            // match are hidden with GONE, not INVISIBLE.
            if (id != null && id.equals(views.get(i).getTag())) {
                views.get(i).setVisibility(View.VISIBLE);
                focusedView = views.get(i);
            } else {
                views.get(i).setVisibility(View.GONE);
            }

        }
    }

    public void sendClick(final boolean down) {
        if (sceneWindowsBean == null) {
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "clickMouse mSceneWindowsExBean null :");
            return;
        }
        List<LsLaunchRspEntity.SceneWindowsExBean.DescBean.ModuleListBean> moduleList = sceneWindowsBean.getDesc().getModuleList();
        if (focusedView == null || moduleList == null) {
            VIULogger.water(VIULogger.WATER, "FloatInputManager", "view null:");
            return;

        }
        for (int i = 0; i < moduleList.size(); i++) {
            // The cast unboxes the tag, so the focused view's tag must be an Integer, as
            // addFloatView sets it.
            if (moduleList.get(i).getModuleId() == (int) focusedView.getTag()) {

                LsLaunchRspEntity.SceneWindowsExBean.DescBean.ModuleListBean bean = moduleList.get(i);
                LsLaunchRspEntity.SceneWindowsExBean.DescBean.ModuleListBean.ClickPostionBean mPostion = bean.getClickPostion();
                // Modules with no click position, or with a click type other than 1, send nothing.
                if (mPostion == null || bean.getClickType() != 1) {
                    continue;
                }
                // Maps the reference position into 0..65535, then casts to short and keeps the low
                // 16 bits: x = 960 gives 32768, which is stored as -32768.
                float targetX = mPostion.getX() / 1920f;
                float targetY = mPostion.getY() / 1080f;
                short currentMouseX = (short) Math.round(targetX * 65535f);
                short currentMouseY = (short) Math.round(targetY * 65535f);
                if (down) {
                    PlayerControl.getInstance().getConnection().sendMousePositionDown((byte) 0x01, currentMouseX, currentMouseY);
                } else {
                    PlayerControl.getInstance().getConnection().sendMousePositionUp((byte) 0x01, currentMouseX, currentMouseY);
                    // When a module with response type 1 is released, a play-status event with
                    // code 2025 is dispatched to the app's listeners.
                    if (bean.getRspType() == 1) {
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2025, 0, 0, 0, "输入框获取焦点");
                    }


                }

            }
        }

    }


    /*
     * 清除控制按钮
     * */
    public synchronized void clearViews() {
        VIULogger.water(VIULogger.WATER, "FloatInputManager", "clear input");
        active = false;
        if (layout != null) {
            // removeAllViews clears every child of the bound layout, not only the markers added
            // here.
            layout.removeAllViews();
        }
        if (views != null) {
            views.clear();
        }
        // focusedView and sceneWindowsBean are left as they were, so sendClick can still act on a
        // marker that is no longer shown.
        maxModuleId = minModuleId = 0;

    }


    public synchronized void moveFocus(FocusDirection type) {

        // A null id from findAdjacentModuleId makes focusView hide every marker while focusedView
        // keeps its old value.
        focusView(findAdjacentModuleId(type));
    }

    public synchronized boolean isInputEnabled() {
        return active && DataCenter.getInstance().getSettings().isOpenFloatViewInput();
    }
}
