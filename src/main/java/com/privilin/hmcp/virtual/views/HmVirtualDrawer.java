/*
 * Renders a pull-out drawer control: a main button whose icon rotates, and a row of child buttons
 * that slide out to its left or right, depending on which half of the container the button sits
 * in. A tap on the main button toggles the drawer. Presses on children go to the view listener as
 * key events: 0 on press, 1 on release. In edit mode the whole control is dragged instead. Three
 * animators write isOpen, drawerListOffset, currentRotation and textAlpha, and draw reads these
 * each frame. Setup sets the direction first, then the item layout, then the bitmaps, because item
 * sizes and positions feed the bitmap sizes.
 */
package com.privilin.hmcp.virtual.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.BitmapRef;
import com.privilin.hmcp.virtual.HmNetworkBitmapLoader;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.DrawerItemBean;
import com.privilin.hmcp.virtual.bean.HmVirtualLayoutBean;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.listeners.HmVirtualViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 抽屉组件
 */
public class HmVirtualDrawer extends HmBaseVirtualView {

    //拉杆主按钮的背景bitmap
    private BitmapRef mDrawerUpBitmapRef = new BitmapRef();

    /**
     * Unscaled source image of the main button's icon. calcDrawerIconWidthHeight sizes from it,
     * and processCenterBitmap derives the scaled icon and its rotated copy from it. Whether this
     * ref holds a network image decides which slot those derived icons are stored in.
     */
    private BitmapRef mCenterSourceBitmapRef = new BitmapRef();

    //拉杆上的icon
    private BitmapRef mCenterBitmapRef = new BitmapRef();

    //拉杆上icon的镜像
    private BitmapRef mCenterMirrorBitmapRef = new BitmapRef();

    //拉杆中心点坐标
    private int centerX;

    /**
     * Set together with centerX by calculateViewBeanCenter from x, y, width and height. Every
     * child item's vertical center is copied from it, which keeps the items on the main button's
     * row.
     */
    private int centerY;

    /**
     * Background resource ids from HmVirtualDeviceUtils.getBtnBgID. Index 1 is passed as the
     * resource for the main button background when no cached network image is returned.
     */
    private int[] resIds;

    /**
     * Holds the value of drawerAnimator. It is 0 when closed, and width (left mode) or minus width
     * (right mode) once open. Draw treats any non-zero value as "items visible". Example: opening
     * in left mode with width 100 runs from 0 to 100 and stays at 100.
     */
    private float drawerListOffset = 0;
    /**
     * Runs the 300 ms slide. While it runs, draw clips the item area and uses each item's animated
     * offset instead of its resting x. Its end listener is the only place isOpen flips.
     */
    private ValueAnimator drawerAnimator;

    ///////////////////////////////////////////////////////////////////////////
    // 动画相关成员变量
    ///////////////////////////////////////////////////////////////////////////

    //拉杆列表动画进度
    private float drawerProgress = 0;

    //当前旋转角度
    private float currentRotation = 0;

    //拉杆上字体动画
    private float textAlpha = 0;

    //拉杆旋转动画
    private ValueAnimator rotateAnimator;

    //拉杆上字体动画
    private ValueAnimator textColorAnimator;

    ///////////////////////////////////////////////////////////////////////////

    // 常量定义

    ///////////////////////////////////////////////////////////////////////////

    //拉杆列表默认间距
    private static final int DRAWER_SPACING = 32;

    //item icon默认间距
    private static final int ITEM_SPACING = 32;

    //拉杆列表动画时长
    private static final int ANIMATOR_DURATION = 300;

    //点击判定的时间阈值
    private static final long CLICK_INTERVAL = 200;

    //拉杆icon默认长度比例
    private static final float ICON_WIDTH_SCALE = 0.37f;

    //拉杆icon默认宽高比率
    private static final float ICON_WIDTH_HEIGHT_SCALE = 0.58f;

    //触摸位置偏移量
    private static final int RECT_OFFSET = 3;

    //最大触摸点数量
    private static final int MAX_TOUCH_POINTS = 5;

    //触摸判定阈值
    private static final float TOUCH_SLOP = 10f;

    //编辑模式背景框默认内间距
    private static final int EDITING_BG_PADDING = 16;

    //默认选中背景颜色
    private static final String DEFAULT_SELECTED_BACKGROUND_COLOR = "#b3222222";

    //默认选中边框颜色
    private static final String DEFAULT_SELECTED_BORDER_COLOR = "#007AFF"; // 默认蓝色

    //是否展开
    private boolean isOpen = false;

    //是否是右方向
    private boolean isRightMode = false;

    //拉杆list数据
    private final List<DrawerItemBean> drawerList = new ArrayList<>();

    private float lastTouchX;  // 上一次触摸点X坐标
    private float lastTouchY;  // 上一次触摸点Y坐标

    //选中边框颜色
    private String selectedBorderColor = DEFAULT_SELECTED_BORDER_COLOR;

    /**
     * 静态内部类：触摸点信息
     */
    private static class TouchPoint {
        float startX;           // 起始X
        float startY;           // 起始Y
        float currentX;         // 当前X
        float currentY;         // 当前Y
        boolean isInDrawerButton; // 是否在抽屉按钮上
        boolean isInDrawerList;   // 是否在抽屉列表上
        long startTime;         // 按下时间
        DrawerItemBean touchedItem; // 触摸的抽屉项

        /**
         * Stores the down position as both start and current position. The down time comes from
         * uptimeMillis, which is not affected by wall-clock changes.
         */
        TouchPoint(float x, float y) {
            this.startX = x;
            this.startY = y;
            this.currentX = x;
            this.currentY = y;
            this.startTime = SystemClock.uptimeMillis();
        }

        void update(float x, float y) {
            this.currentX = x;
            this.currentY = y;
        }

        /**
         * True only for a short, nearly still touch: under 200 ms since down and under 10 px of
         * travel on each axis. Example: lifting after 150 ms with 4 px of travel is a click; the
         * same touch at 250 ms, or after 12 px sideways, is not. currentX and currentY change only
         * through update, which only the edit-mode move branch calls. Outside edit mode,
         * therefore, only the time test decides.
         */
        boolean isClick() {
            return SystemClock.uptimeMillis() - startTime < CLICK_INTERVAL &&
                    Math.abs(currentX - startX) < TOUCH_SLOP &&
                    Math.abs(currentY - startY) < TOUCH_SLOP;
        }
    }

    // 使用 Map 存储多个触摸点
    private final Map<Integer, TouchPoint> activeTouchPoints = new HashMap<>();

    /**
     * 抽屉的样式
     */
    private static final int STYLE_BOMB = 1;  //闪现样式，进行动画再位移
    /**
     * setDrawerStyle clamps larger values to this stair style. The slide animation treats every
     * style other than STYLE_BOMB the stairs way.
     */
    private static final int STYLE_STAIRS = 2;//阶梯样式，进行位移门插动画
    private int style = STYLE_BOMB;

    public HmVirtualDrawer(HmVirtualViewBean bean, Context mCtx, HmVirtualViewListener keyboardListener, int sourceType) {
        super(bean, mCtx, keyboardListener, sourceType);
        // isRight comes from the base class. When it is false, construction stops before the
        // paint, items and bitmaps are set up. changeScale and notifyBaseScale return early on the
        // same flag.
        if (!isRight) {
            return;
        }
        // 初始化画笔
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        // The global transparency is a 0..1 fraction scaled to a Paint alpha of 0..255; for
        // example, 0.6 gives 153. This one paint draws the main button, its icon and every child
        // item.
        mBitmapPaint.setAlpha((int) (HmVirtualDeviceManager.transparency * 255));

        initDrawer();

    }

    /**
     * 设置抽屉的样式，默认是闪现样式，大于2时设置为阶梯样式
     *
     * @param style 抽屉样式
     */
    public void setDrawerStyle(int style) {
        // Values above 2 become STYLE_STAIRS, and 1 stays STYLE_BOMB. Zero or negative values are
        // stored unchanged; because the update listener only tests for STYLE_BOMB, they animate
        // like stairs. Example: 5 stores 2, and 0 stores 0.
        if (style > STYLE_STAIRS) {
            this.style = STYLE_STAIRS;
        } else {
            this.style = style;
        }
    }

    /**
     * 初始化拉杆
     */
    private void initDrawer() {
        // Resets to the closed state with no slide offset. initDrawerData overwrites
        // currentRotation again according to the direction.
        isOpen = false;
        drawerListOffset = 0;
        currentRotation = 0;

        // The direction is right mode when centerX is strictly right of half the container width.
        // Example: container 1080 and centerX 600 give right mode, so items grow leftwards;
        // centerX exactly 540 stays in left mode. initDrawerData needs the direction to place the
        // items and pick the starting rotation.
        updateDrawerMode();

        initDrawerData();

        // Bitmaps load last because the item bitmap sizes use the item width and height set by
        // initDrawerData.
        initBitmap();
    }

    /**
     * 初始化拉杆列表的数据
     */
    private void initDrawerData() {
        // 计算中心坐标
        calculateViewBeanCenter();

        // 检查是否有拉杆项目数据
        if (viewBean.getDrawerList() == null || viewBean.getDrawerList().isEmpty()) {
            // With no configured items, only the rotation is set, and drawerList is not cleared on
            // this path. Right mode starts at 180 because that is its closed end angle, and
            // drawDrawerIcon negates the angle in right mode.
            if (isRightMode) {
                currentRotation = 180;
            } else {
                currentRotation = 0;
            }
            return;
        }

        // 清空现有列表
        drawerList.clear();

        int startX;
        if (isRightMode) {
            // In right mode the first item's left edge sits one spacing plus one item width left
            // of the button, since items are squares of the button's height. Example: x=900 and
            // height=64 give startX = 900 − 32 − 64 = 804.
            startX = x - DRAWER_SPACING - height;
        } else {
            // In left mode the first item starts one spacing past the button's right edge.
            // Example: x=0 and width=64 give 96.
            startX = x + width + DRAWER_SPACING;
        }

        // 创建拉杆项目列表
        for (int i = 0; i < viewBean.getDrawerList().size(); i++) {
            HmVirtualViewBean itemBean = viewBean.getDrawerList().get(i);
            DrawerItemBean childItem = new DrawerItemBean();
            childItem.source = itemBean;
            // Items are squares whose side is the main button's height, whatever the button's
            // width.
            childItem.width = childItem.height = height;


            if (isRightMode) {
                // Items step away from the button by one item width plus the spacing. Continuing
                // the right-mode example, x is 804, 708 and 612 for i = 0, 1 and 2.
                childItem.x = startX - (childItem.width + DRAWER_SPACING) * i;
            } else {
                childItem.x = startX + (childItem.width + DRAWER_SPACING) * i;
            }
            childItem.centerX = childItem.x + childItem.width / 2;
            childItem.centerY = centerY;
            // y is derived from the shared centerY, so each item is vertically centered on the
            // main button.
            childItem.y = childItem.centerY - childItem.height / 2;
            // 设置文本内容
            childItem.calcName();
            // 初始化时更新文字大小
            childItem.updateTextSize();
            childItem.setTransparency(HmVirtualDeviceManager.transparency);

            LogUtils.d(TAG, String.format(Locale.ENGLISH,
                    "init drawer item %d: x=%d, y=%d, width=%d, height=%d, centerX=%d, centerY=%d",
                    i, childItem.x, childItem.y, childItem.width, childItem.height, childItem.centerX, childItem.centerY));
            drawerList.add(childItem);
        }

        // The starting rotations match the closed end angles of startRotateAnimation: 180 in right
        // mode and 0 in left mode.
        if (isRightMode) {
            currentRotation = 180;
        } else {
            currentRotation = 0;
        }
    }

    /**
     * 获取当前选择的边框颜色
     *
     * @return 选中的边框颜色
     */
    private String getSelectedBorderColor() {
        // 1. Prefer from viewBean
        String color = null;
        // The lookup order is this view's own value, then the locally stored config, then the
        // layout's config, then the built-in blue. Each later source is read only if the earlier
        // ones gave null or an empty string.
        if (viewBean != null) {
            color = viewBean.getDrawerSelectedBorderColor();
        }
        // 2. Use ConfigDTO if not set
        if (TextUtils.isEmpty(color)) {
            HmVirtualLayoutBean.ConfigDTO configDTO = HmVirtualDeviceManager.get().getLocalConfig();
            if (configDTO != null) {
                color = configDTO.drawerSelectedBorderColor;
            }
        }
        // 3. Use layoutBean config if still not set
        if (TextUtils.isEmpty(color)) {
            HmVirtualLayoutBean layoutBean = HmVirtualDeviceManager.get().getLayoutBean();
            if (layoutBean != null) {
                HmVirtualLayoutBean.ConfigDTO config = layoutBean.getConfig();
                if (config != null) {
                    color = config.drawerSelectedBorderColor;
                }
            }
        }
        // 4. Fallback to default
        if (TextUtils.isEmpty(color)) {
            color = DEFAULT_SELECTED_BORDER_COLOR;
        }
        // 5. Validate color
        try {
            // The parse only validates. Any string Color.parseColor rejects falls back to the
            // default, so the later parse in draw always receives a string that already parsed
            // here.
            Color.parseColor(color); // Test if valid
        } catch (IllegalArgumentException e) {
            color = DEFAULT_SELECTED_BORDER_COLOR;
        }
        return color;
    }


    /**
     * 初始化拉杆的图片
     */
    private void initBitmap() {
        // 获取按钮背景资源ID
        resIds = HmVirtualDeviceUtils.getBtnBgID(name, sourceType, viewBean.getKeyType());

        // Refreshed on every initBitmap, so a scale change or save also picks up a changed border
        // color.
        selectedBorderColor = getSelectedBorderColor();

        String drawUpMd5 = null;
        String drawDownMd5 = null;
        String iconMd5 = null;
        String drawerUpBitmapUrl = null;
        String drawerDownBitmapUrl = null;
        String iconBitmapUrl = null;

        if (viewBean != null) {
            // The selected picture is used for pressed child items. The unselected picture is used
            // for the main button and for resting child items. The center picture is the main
            // button's icon.
            drawUpMd5 = viewBean.getPicSelectedMD5();           // 拉杆上状态（展开）
            drawDownMd5 = viewBean.getPicUnselectedMD5();       // 拉杆下状态（收起）
            iconMd5 = viewBean.getPicCenterMD5();               // 拉杆上的图标
            drawerUpBitmapUrl = viewBean.getPicSelectedUrl();   // 拉杆上状态URL
            drawerDownBitmapUrl = viewBean.getPicUnselectedUrl(); // 拉杆下状态URL
            iconBitmapUrl = viewBean.getPicCenterUrl();         // 拉杆上的图标URL
        }


        // This fallback replaces all three MD5s together when any one of them is empty, so a view
        // that sets only some of them gets the whole set from config. The URL set below follows
        // the same rule, independently of the MD5s.
        if (TextUtils.isEmpty(drawUpMd5) || TextUtils.isEmpty(drawDownMd5) || TextUtils.isEmpty(iconMd5)) {
            HmVirtualLayoutBean.ConfigDTO configDTO = HmVirtualDeviceManager.get().getLocalConfig();
            if (configDTO != null) {
                drawUpMd5 = configDTO.getPic_common_drawer_bg_selected_MD5();
                drawDownMd5 = configDTO.getPic_common_drawer_bg_unselected_MD5();
                iconMd5 = configDTO.getPic_common_drawer_icon_MD5();
            }
        }

        // Also reached when a local config exists but still leaves an MD5 empty. In that case the
        // layout config's three values overwrite all three.
        if (TextUtils.isEmpty(drawUpMd5) || TextUtils.isEmpty(drawDownMd5) || TextUtils.isEmpty(iconMd5)) {
            HmVirtualLayoutBean layoutBean = HmVirtualDeviceManager.get().getLayoutBean();
            if (layoutBean != null) {
                HmVirtualLayoutBean.ConfigDTO configBean = layoutBean.getConfig();
                if (configBean != null) {
                    drawUpMd5 = configBean.getPic_common_drawer_bg_selected_MD5();
                    drawDownMd5 = configBean.getPic_common_drawer_bg_unselected_MD5();
                    iconMd5 = configBean.getPic_common_drawer_icon_MD5();
                }
            }
        }

        if (TextUtils.isEmpty(drawerUpBitmapUrl) || TextUtils.isEmpty(drawerDownBitmapUrl) || TextUtils.isEmpty(iconBitmapUrl)) {
            HmVirtualLayoutBean.ConfigDTO configDTO = HmVirtualDeviceManager.get().getLocalConfig();
            if (configDTO != null) {
                drawerUpBitmapUrl = configDTO.getPic_common_drawer_bg_selected_url();
                drawerDownBitmapUrl = configDTO.getPic_common_drawer_bg_unselected_url();
                iconBitmapUrl = configDTO.getPic_common_drawer_icon_url();
            }
        }

        if (TextUtils.isEmpty(drawerUpBitmapUrl) || TextUtils.isEmpty(drawerDownBitmapUrl) || TextUtils.isEmpty(iconBitmapUrl)) {
            HmVirtualLayoutBean layoutBean = HmVirtualDeviceManager.get().getLayoutBean();
            if (layoutBean != null) {
                HmVirtualLayoutBean.ConfigDTO configDTO = layoutBean.getConfig();
                if (configDTO != null) {
                    drawerUpBitmapUrl = configDTO.getPic_common_drawer_bg_selected_url();
                    drawerDownBitmapUrl = configDTO.getPic_common_drawer_bg_unselected_url();
                    iconBitmapUrl = configDTO.getPic_common_drawer_icon_url();
                }

            }
        }
        //scale为0时使用1x1的占位尺寸
        int bitmapWidth = width;
        int bitmapHeight = height;
        if (viewBean.getScale() == 0) {
            bitmapWidth = 1;
            bitmapHeight = 1;
            LogUtils.i(TAG, "scale is 0, bitmap width = " + bitmapWidth + ", height = " + bitmapHeight);
        }


        // 加载抽屉背景图（使用网络URL，如果已存在则使用，否则使用默认资源）
        Bitmap drawerBitmap = null;
        // 初始化拉杆上状态的默认bitmap
        if (!TextUtils.isEmpty(drawerDownBitmapUrl)) {
            // A non-null result is used at once. On null, the MD5 lookup is used instead and a
            // download listener is registered for the same URL.
            drawerBitmap = HmNetworkBitmapLoader.getInstance().getBitmapSync(drawerDownBitmapUrl, bitmapWidth, bitmapHeight);
        }
        if (drawerBitmap != null) {
            // 如果网络bitmap已存在，直接使用
            mDrawerUpBitmapRef.setDefault(drawerBitmap);
            LogUtils.d(TAG, "initDrawerBitmap: use cached network bitmap for UP state, url=" + drawerDownBitmapUrl);
        } else {
            // 如果网络bitmap不存在，使用默认资源
            drawerBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, drawDownMd5, resIds[1], bitmapWidth, bitmapHeight);
            // The MD5-based image goes into the default slot. The listener later puts a scaled
            // download into the network slot of the same ref, so draw can pick it up without
            // initBitmap running again.
            mDrawerUpBitmapRef.setDefault(drawerBitmap);
            // 注册下载监听器，下载完成后更新drawerUpBitmap
            if (!TextUtils.isEmpty(drawerDownBitmapUrl)) {
                final String finalDrawerDownUrl = drawerDownBitmapUrl;
                final int finalBitmapWidth = bitmapWidth;
                final int finalBitmapHeight = bitmapHeight;
                HmNetworkBitmapLoader.getInstance().addDownloadListener(mCtx, drawerDownBitmapUrl,
                        new HmNetworkBitmapLoader.DownloadListener() {
                            @Override
                            public void onDownloadComplete(String url, Bitmap bitmap) {
                                if (bitmap != null) {
                                    // The download is rescaled to the size captured in final
                                    // copies when the listener was registered, not to the current
                                    // size.
                                    Bitmap scaledBitmap = HmVirtualDeviceUtils.scaledBitmap(bitmap, finalBitmapWidth, finalBitmapHeight);
                                    mDrawerUpBitmapRef.setNetwork(scaledBitmap);
                                    LogUtils.d(TAG, "initDrawerBitmap: preload complete, updated UP state, url=" + finalDrawerDownUrl);
                                }
                            }

                            @Override
                            public void onDownloadFailed(String url, String error) {
                                LogUtils.d(TAG, "initDrawerBitmap: preload failed for UP state, url=" + finalDrawerDownUrl + ", error=" + error);
                            }
                        }, bitmapWidth, bitmapHeight);
                LogUtils.d(TAG, "initDrawerBitmap: registered listener for UP state, waiting for preload, url=" + drawerDownBitmapUrl);
            }
        }


        // 加载拉杆上的图标（使用网络URL，如果已存在则使用，否则使用默认资源）
        // 计算图标尺寸
        int iconWidth = (int) (viewBean.getScale() == 0 ? 1 : width * ICON_WIDTH_SCALE);
        // The icon box is 37% of the button width and 1/0.58 times that as tall. Example: width
        // 100 gives 37 wide and (int)(37 / 0.58 = 63.79) = 63 tall. A scale of 0 gives 1×1.
        int iconHeight = (int) (viewBean.getScale() == 0 ? 1 : iconWidth / ICON_WIDTH_HEIGHT_SCALE);

        // 先加载源bitmap
        Bitmap centerBitmap = null;
        if (!TextUtils.isEmpty(iconBitmapUrl)) {
            centerBitmap = HmNetworkBitmapLoader.getInstance().getBitmapSync(iconBitmapUrl, iconWidth, iconHeight);
        }
        // The source ref is set before processCenterBitmap runs because processCenterBitmap sizes
        // from the source ref's image, not from its argument.
        if (centerBitmap != null) {
            // 如果网络bitmap已存在，直接使用
            mCenterSourceBitmapRef.setDefault(centerBitmap);
            // 处理源bitmap：按scale计算尺寸，创建centerBitmap和centerMirrorBitmap
            processCenterBitmap(centerBitmap);
            LogUtils.d(TAG, "initDrawerBitmap: use cached network bitmap for CENTER icon, url=" + iconBitmapUrl);
        } else {
            centerBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, iconMd5, R.mipmap.hm_vir_drawer_icon, iconWidth, iconHeight);
            mCenterSourceBitmapRef.setDefault(centerBitmap);

            // The image is read back through the ref, so processing runs only when the ref yields
            // an image. Otherwise the icon refs keep their previous bitmaps.
            Bitmap sourceBitmap = mCenterSourceBitmapRef.get();
            if (sourceBitmap != null) {
                processCenterBitmap(sourceBitmap);
            }

            // 注册下载监听器，下载完成后更新源bitmap，并重新处理centerBitmap和centerMirrorBitmap
            if (!TextUtils.isEmpty(iconBitmapUrl)) {
                final String finalIconUrl = iconBitmapUrl;
                final int finalIconWidth = iconWidth;
                final int finalIconHeight = iconHeight;
                HmNetworkBitmapLoader.getInstance().addDownloadListener(mCtx, iconBitmapUrl,
                        new HmNetworkBitmapLoader.DownloadListener() {
                            @Override
                            public void onDownloadComplete(String url, Bitmap bitmap) {
                                if (bitmap != null) {
                                    Bitmap scaledBitmap = HmVirtualDeviceUtils.scaledBitmap(bitmap, finalIconWidth, finalIconHeight);
                                    mCenterSourceBitmapRef.setNetwork(scaledBitmap);
                                    // The scaled copy is processed here. processCenterBitmap
                                    // sizes it using the new source ref, which was just set to the
                                    // scaled copy, and it keys network-versus-default on that same
                                    // ref.
                                    processCenterBitmap(scaledBitmap);
                                    LogUtils.d(TAG, "initDrawerBitmap: preload complete, updated CENTER icon, url=" + finalIconUrl);
                                }
                            }

                            @Override
                            public void onDownloadFailed(String url, String error) {
                                LogUtils.d(TAG, "initDrawerBitmap: preload failed for CENTER icon, url=" + finalIconUrl + ", error=" + error);
                            }
                        }, iconWidth, iconHeight);
                LogUtils.d(TAG, "initDrawerBitmap: registered listener for CENTER icon, waiting for preload, url=" + iconBitmapUrl);
            }
        }
        // Item bitmaps reuse the main button's resolved MD5s and URLs, so every child shares the
        // same backgrounds. Only the center icons are per item.
        if (hasDrawerList()) {
            for (DrawerItemBean item : getDrawerList()) {
                // 加载子项的bitmap（使用网络URL，如果已存在则使用，否则使用默认资源）
                initDrawerItemBitmaps(item, drawUpMd5, drawDownMd5, drawerUpBitmapUrl, drawerDownBitmapUrl);
            }
        }
    }

    /**
     * 处理源bitmap，创建centerBitmap和centerMirrorBitmap
     * 按scale计算尺寸，然后创建centerBitmap和centerMirrorBitmap
     *
     * @param sourceBitmap 原始图标bitmap
     */
    private void processCenterBitmap(Bitmap sourceBitmap) {
        // A null source leaves the existing icon and rotated icon unchanged.
        if (sourceBitmap == null) {
            LogUtils.w(TAG, "processCenterBitmap: sourceBitmap is null");
            return;
        }

        // These are scale factors relative to the source size. A null result, meaning the source
        // ref has no image, gives factor 1, which produces an unscaled copy.
        float[] size = calcDrawerIconWidthHeight();
        float widthScale = size != null ? size[0] : 1;
        float heightScale = size != null ? size[1] : 1;

        // 创建按比例缩放后的bitmap
        if (widthScale > 0 && heightScale > 0) {
            // A factor of 0 happens when the product truncates to 0 pixels. Example: a 37 px
            // source with a combined scale of 0.02 gives (int)0.74 = 0. In that case the existing
            // icons are kept and only a warning is logged.
            Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);
            Bitmap centerBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    matrix, true);
            if (centerBitmap != null) {
                // The slot follows the source ref: a downloaded source produces network-slot
                // icons, and a local source produces default-slot icons.
                if (mCenterSourceBitmapRef.hasNetwork()) {
                    mCenterBitmapRef.setNetwork(centerBitmap);
                } else {
                    mCenterBitmapRef.setDefault(centerBitmap);
                }

                // 创建centerMirrorBitmap
                Matrix mirrorMatrix = new Matrix();
                // The second copy is rotated by 180 degrees, not reflected. drawBitmapAnim uses it
                // in left mode, where the static edit-mode icon is also drawn turned by 180.
                mirrorMatrix.postRotate(-180);
                Bitmap mirrorBitmap = Bitmap.createBitmap(centerBitmap, 0, 0,
                        centerBitmap.getWidth(), centerBitmap.getHeight(),
                        mirrorMatrix, true);
                if (mirrorBitmap != null) {
                    if (mCenterSourceBitmapRef.hasNetwork()) {
                        mCenterMirrorBitmapRef.setNetwork(mirrorBitmap);
                    } else {
                        mCenterMirrorBitmapRef.setDefault(mirrorBitmap);
                    }
                }

                LogUtils.d(TAG, "processCenterBitmap: success, centerBitmap=" +
                        centerBitmap.getWidth() + "x" + centerBitmap.getHeight());
            }
        } else {
            LogUtils.w(TAG, "processCenterBitmap: invalid scale, width=" + widthScale + ", height=" + heightScale);
        }
    }

    /**
     * 初始化拉杆列表子项的bitmap
     *
     * @param drawUpMd5 按下状态，利用MD5和尺寸去本地存储去取资源
     * @param drawDownMd5 普通状态，利用MD5和尺寸去本地存储去取资源
     * @param drawerUpBitmapUrl 按下状态，利用 url 去网络环境去取资源
     * @param drawerDownBitmapUrl 普通状态，利用 url 去网络环境去取资源
     */
    private void initDrawerItemBitmaps(DrawerItemBean itemBean, String drawUpMd5, String drawDownMd5,
                                       String drawerUpBitmapUrl, String drawerDownBitmapUrl) {
        if (itemBean == null) return;

        // The item's scale comes from its own source bean. calculateDrawerList copies the main
        // scale into that bean on changeScale.
        float scale = itemBean.getSource().getScale();

        int bitmapWidth = itemBean.width;
        int bitmapHeight = itemBean.height;
        if (scale == 0) {
            bitmapWidth = 1;
            bitmapHeight = 1;
            LogUtils.i(TAG, "scale is 0, drawer item bitmap width = " + bitmapWidth + ", height = " + bitmapHeight);
        }
        // Item backgrounds are looked up with the fixed arguments 1 and 13, not with this view's
        // sourceType and key type. Index 0 is the pressed fallback and index 1 the resting
        // fallback.
        int[] itemResIds = HmVirtualDeviceUtils.getBtnBgID(itemBean.getSource().getName(), 1, 13);

        // 初始化子项按下状态的bitmap（使用网络URL，如果已存在则使用，否则使用默认资源）
        Bitmap reverseBitmap = null;

        // The pressed image uses the selected URL and MD5. The resting image below uses the
        // unselected ones, the same picture the main button shows.
        if (!TextUtils.isEmpty(drawerUpBitmapUrl)) {
            reverseBitmap = HmNetworkBitmapLoader.getInstance().getBitmapSync(drawerUpBitmapUrl, bitmapWidth, bitmapHeight);
        }
        if (reverseBitmap != null) {
            // 如果网络bitmap已存在，直接使用
            itemBean.itemDownBitmapRef.setDefault(reverseBitmap);
            LogUtils.d(TAG, "initDrawerItemBitmaps: use cached network bitmap for item DOWN state, url=" + drawerUpBitmapUrl);
        } else {
            // 如果网络bitmap不存在，使用默认资源
            reverseBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, drawUpMd5, itemResIds[0], bitmapWidth, bitmapHeight);
            itemBean.setItemDownBitmap(reverseBitmap);

            // 注册下载监听器，下载完成后更新ItemDownBitmap
            if (!TextUtils.isEmpty(drawerUpBitmapUrl)) {
                final DrawerItemBean finalItem = itemBean;
                final int finalBitmapWidth = bitmapWidth;
                final int finalBitmapHeight = bitmapHeight;
                HmNetworkBitmapLoader.getInstance().addDownloadListener(mCtx, drawerUpBitmapUrl,
                        new HmNetworkBitmapLoader.DownloadListener() {
                            @Override
                            public void onDownloadComplete(String url, Bitmap bitmap) {
                                if (bitmap != null) {
                                    Bitmap scaledBitmap = HmVirtualDeviceUtils.scaledBitmap(bitmap, finalBitmapWidth, finalBitmapHeight);
                                    finalItem.itemDownBitmapRef.setNetwork(scaledBitmap);
                                    LogUtils.d(TAG, "initDrawerItemBitmaps: preload complete, updated item DOWN state, url=" + drawerUpBitmapUrl);
                                }
                            }

                            @Override
                            public void onDownloadFailed(String url, String error) {
                                LogUtils.d(TAG, "initDrawerItemBitmaps: preload failed for item DOWN state, url=" + drawerUpBitmapUrl + ", error=" + error);
                            }
                        }, bitmapWidth, bitmapHeight);
                LogUtils.d(TAG, "initDrawerItemBitmaps: registered listener for item DOWN state, waiting for preload, url=" + drawerUpBitmapUrl);
            }
        }

        Bitmap upBitmap = null;
        if (!TextUtils.isEmpty(drawerDownBitmapUrl)) {
            upBitmap = HmNetworkBitmapLoader.getInstance().getBitmapSync(drawerDownBitmapUrl, bitmapWidth, bitmapHeight);
        }
        if (upBitmap != null) {
            itemBean.itemUpBitmapRef.setDefault(upBitmap);
            LogUtils.d(TAG, "initDrawerItemBitmaps: use cached network bitmap for item UP state, url=" + drawerDownBitmapUrl);
        } else {
            upBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, drawDownMd5, itemResIds[1], bitmapWidth, bitmapHeight);
            itemBean.setItemUpBitmap(upBitmap);
            if (!TextUtils.isEmpty(drawerDownBitmapUrl)) {
                final DrawerItemBean finalItem = itemBean;
                final int finalBitmapWidth = bitmapWidth;
                final int finalBitmapHeight = bitmapHeight;
                HmNetworkBitmapLoader.getInstance().addDownloadListener(mCtx, drawerDownBitmapUrl,
                        new HmNetworkBitmapLoader.DownloadListener() {
                            @Override
                            public void onDownloadComplete(String url, Bitmap bitmap) {
                                if (bitmap != null) {
                                    Bitmap scaledBitmap = HmVirtualDeviceUtils.scaledBitmap(bitmap, finalBitmapWidth, finalBitmapHeight);
                                    finalItem.itemUpBitmapRef.setNetwork(scaledBitmap);
                                    LogUtils.d(TAG, "initDrawerItemBitmaps: preload complete, updated item UP state, url=" + drawerDownBitmapUrl);
                                }
                            }

                            @Override
                            public void onDownloadFailed(String url, String error) {
                                LogUtils.d(TAG, "initDrawerItemBitmaps: preload failed for item UP state, url=" + drawerDownBitmapUrl + ", error=" + error);
                            }
                        }, bitmapWidth, bitmapHeight);
                LogUtils.d(TAG, "initDrawerItemBitmaps: registered listener for item UP state, waiting for preload, url=" + drawerDownBitmapUrl);
            }
        }

// 初始化子项的当前状态bitmap
        itemBean.setItemCurrentBitmap(itemBean.getItemUpBitmap());

// 加载子项的中心图标（如果有），需要适配网络环境
        String picCenterMD5 = itemBean.getSource().getPicCenterMD5();
        String picCenterUrl = itemBean.getSource().getPicCenterUrl();
        // The center icon is loaded only when an MD5 is configured; a URL alone is ignored.
        // Without an MD5, itemCenterBitmapRef is left untouched.
        if (!TextUtils.isEmpty(picCenterMD5)) {
            // The icon is square, 73% of the item height. Example: height 64 gives (int)46.72 =
            // 46. A scale of 0 gives 1.
            int centerIconSize = (int) (itemBean.getSource().getScale() == 0 ? 1 : itemBean.height * 0.73f); // 图标为按钮高度的73%
            Bitmap centerBitmap = null;
            if (!TextUtils.isEmpty(picCenterUrl)) {
                centerBitmap = HmNetworkBitmapLoader.getInstance().getBitmapSync(picCenterUrl, centerIconSize, centerIconSize);
            }
            if (centerBitmap != null) {
                itemBean.itemCenterBitmapRef.setDefault(centerBitmap);
                LogUtils.d(TAG, "initDrawerItemBitmaps: use cached network bitmap for item CENTER icon, url=" + picCenterUrl);
            } else {
                // This fallback decodes by the MD5 through getBitmapByBase64Data, unlike the
                // backgrounds, which use HmVirtualDeviceUtils.getBitmap.
                centerBitmap = HmVirtualDeviceManager.get().getBitmapByBase64Data(mCtx, picCenterMD5, centerIconSize, centerIconSize);
                itemBean.itemCenterBitmapRef.setDefault(centerBitmap);

                // 注册下载监听器，下载完成后更新ItemCenterBitmap
                if (!TextUtils.isEmpty(picCenterUrl)) {
                    final DrawerItemBean finalItem = itemBean;
                    final int finalCenterIconSize = centerIconSize;
                    HmNetworkBitmapLoader.getInstance().addDownloadListener(mCtx, picCenterUrl,
                            new HmNetworkBitmapLoader.DownloadListener() {
                                @Override
                                public void onDownloadComplete(String url, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        Bitmap scaledBitmap = HmVirtualDeviceUtils.scaledBitmap(bitmap, finalCenterIconSize, finalCenterIconSize);
                                        finalItem.itemCenterBitmapRef.setNetwork(scaledBitmap);
                                        LogUtils.d(TAG, "initDrawerItemBitmaps: preload complete, updated item CENTER icon, url=" + picCenterUrl);
                                    }
                                }

                                @Override
                                public void onDownloadFailed(String url, String error) {
                                    LogUtils.d(TAG, "initDrawerItemBitmaps: preload failed for item CENTER icon, url=" + picCenterUrl + ", error=" + error);
                                }
                            }, centerIconSize, centerIconSize);
                    LogUtils.d(TAG, "initDrawerItemBitmaps: registered listener for item CENTER icon, waiting for preload, url=" + picCenterUrl);
                }
            }
        }
    }

    /**
     * 更新拉杆模式（左右方向）
     */
    private void updateDrawerMode() {
        // 计算中心坐标
        calculateViewBeanCenter();

        // 更新拉杆方向模式
        isRightMode = centerX > HmVirtualDeviceManager.containerWidth / 2;
    }

    /**
     * Reports the main button background, the same ref draw checks before drawing anything.
     */
    @Override
    protected Bitmap getCurrentDisplayBitmap() {
        return mDrawerUpBitmapRef.get();
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the base class consumes the event, this method reports it as not handled and tracks
        // nothing.
        if (super.onTouchEvent(event)) return false;

        final int actionIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(actionIndex);

        // 编辑模式下不支持多点触控
        if (HmVirtualDeviceManager.editMode && event.getPointerCount() > 1) {
            // In edit mode, any event seen with two or more pointers down is refused, so a second
            // finger cannot start a second drag.
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // At most five pointers are tracked. A down beyond that is ignored and falls
                // through to return false.
                if (activeTouchPoints.size() < MAX_TOUCH_POINTS) {
                    float x = event.getX(actionIndex);
                    float y = event.getY(actionIndex);
                    // 首先判断是否在拉杆按钮区域
                    TouchPoint point = new TouchPoint(x, y);
                    // A down can count as both on the button and on an item. The item test runs
                    // only while open or in edit mode, the states in which items are at their
                    // resting spots.
                    point.isInDrawerButton = isPointInView(x, y);
                    point.isInDrawerList = false;

                    if (isOpen || HmVirtualDeviceManager.editMode) {
                        if (hasDrawerList()) {
                            // 判断是否在某个item上
                            for (DrawerItemBean item : getDrawerList()) {
                                // The first item whose rectangle contains the point wins, and the
                                // loop stops there. Items without a position bean are never hit.
                                if (item != null && item.getPosition() != null && isPointInItem(x, y, item)) {
                                    point.isInDrawerList = true;
                                    point.touchedItem = item;
                                    // 设置当前item的bitmap为按下状态
                                    item.setItemCurrentBitmap(item.getItemDownBitmap());
                                    // Action 0 is sent on press. It carries the item's own keys
                                    // and key type, but this view's sourceType.
                                    if (viewListener != null) {
                                        // 更确切地说，此部分，应该称为 onTouchDrawer
                                        viewListener.onBtnTouchEvent(0, item.getSource().getKeys(), sourceType, item.getSource().getKeyType());
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // 在拉杆按钮或子项上时记录该触摸点
                    if (point.isInDrawerButton || point.isInDrawerList) {
                        // Only points on the button or on an item are stored and consume the
                        // event. The id is also registered with the device manager and is removed
                        // again on up or cancel.
                        activeTouchPoints.put(pointerId, point);
                        HmVirtualDeviceManager.get().addPointID(pointerId);
                        if (HmVirtualDeviceManager.ableVibrator) {
                            HmVirtualDeviceUtils.vibrator(mCtx);
                        }
                        // The grab offset from the top-left corner is kept so that later moves
                        // place the control under the finger at the same relative spot, instead of
                        // snapping its corner to the finger.
                        if (HmVirtualDeviceManager.editMode) {
                            // 计算触摸点相对于控件左上角的偏移
                            editModeTouchOffsetX = x - this.x;
                            editModeTouchOffsetY = y - this.y;
                            lastX = x;
                            lastY = y;
                            mHmVirtualAlignLinesHelper.isMovingState = true;
                        }

                        // This returns true in edit mode and normal mode alike, once the point is
                        // on the button or an item.
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are acted on only in edit mode. Outside it they are not consumed, and the
                // TouchPoint positions stay at their down values.
                if (HmVirtualDeviceManager.editMode) {
                    if (viewListener != null) {
                        viewListener.onViewEdit();
                    }
                    // 处理多指拖动逻辑
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int currentPointerId = event.getPointerId(i);
                        TouchPoint point = activeTouchPoints.get(currentPointerId);

                        // Only the first tracked pointer found in the event moves the view, since
                        // the loop returns after handling it. Untracked pointers are skipped.
                        if (point != null) {
                            float x = event.getX(i);
                            float y = event.getY(i);
                            point.update(x, y);

                            // 计算新位置
                            int newX = (int) (x - editModeTouchOffsetX);
                            // Example: a control grabbed 20 px right of its left edge, with the
                            // finger at 500, gives newX 480. checkX then clamps that value to the
                            // screen margins.
                            int newY = (int) (y - editModeTouchOffsetY);

                            // 检查边界
                            this.x = checkX(newX);
                            this.y = checkY(newY);

                            lastX = x;
                            lastY = y;

                            // 更新控件位置和中心坐标
                            updateRect();
                            // The rect and center are refreshed from the clamped x and y before
                            // the item positions are recomputed, because items take their centerY
                            // from it.
                            calculateViewBeanCenter();
                            // 更新拉杆列表项位置
                            updateDrawerListPosition();

                            // The align lines use only the main button's bounds, not the item row.
                            mHmVirtualAlignLinesHelper.updateAlignLinesView(this.x, this.y, width, height);
                            mHmVirtualAlignLinesHelper.isMovingState = true;

                            return true;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every kind of up or cancel removes the pointer; a cancel names only pointer 0, so
                // it removes the tracked pointers one by one. Only pointers that this view tracked
                // are handled and consumed.
                int upId = event.getActionMasked() == MotionEvent.ACTION_CANCEL && !activeTouchPoints.isEmpty()
                        ? activeTouchPoints.keySet().iterator().next() : pointerId;
                TouchPoint upPoint = activeTouchPoints.remove(upId);
                if (upPoint != null) {
                    // Pairs with addPointID on down, so the manager's pointer set matches
                    // activeTouchPoints.
                    HmVirtualDeviceManager.get().removePointID(upId);

                    // The pressed item is reset to its resting bitmap first. handleUpEvent may set
                    // it again in edit mode, and once the last pointer lifts, the loop below
                    // resets every item anyway.
                    if (upPoint.isInDrawerList && upPoint.touchedItem != null) {
                        // 重置item的bitmap为普通状态
                        upPoint.touchedItem.itemCurrentBitmap = upPoint.touchedItem.getItemUpBitmap();
                    }

                    // handleUpEvent runs after the pointer is removed, so hasPressedDrawerItem
                    // inside toggleDrawer no longer counts this pointer.
                    handleUpEvent(upPoint);

                    // isPressed and the moving state are cleared only when no tracked pointer
                    // remains.
                    if (activeTouchPoints.isEmpty()) {
                        isPressed = false;
                        mHmVirtualAlignLinesHelper.isMovingState = false;

                        // 确保所有item的bitmap都重置为普通状态
                        if (hasDrawerList()) {
                            for (DrawerItemBean item : getDrawerList()) {
                                if (item != null) {
                                    item.itemCurrentBitmap = item.getItemUpBitmap();
                                }
                            }
                        }

                        // After a drag ends, the rect is rebuilt and checkPosition fits the final
                        // position.
                        if (HmVirtualDeviceManager.editMode) {
                            updateRect();
                            checkPosition();
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        // Recurses with the same cancel event so the next tracked pointer is
                        // removed. Each call removes one pointer, so with three tracked pointers
                        // the chain runs three times and ends in the empty branch.
                        onTouchEvent(event);
                    }
                    return true;
                }
                break;
        }
        return false;
    }


    /**
     * 判断点击是否在子项上
     */
    private boolean isPointInItem(float pointerX, float pointerY, DrawerItemBean item) {
        // Bounds are inclusive and use the resting x and y, not the animated offset. Example: an
        // item at x=96 with width 64 is hit for any pointer x from 96 to 160.
        int itemX = item.getX();
        int itemY = item.getY();
        int itemWidth = item.width;
        int itemHeight = item.height;

        return pointerX >= itemX && pointerX <= itemX + itemWidth &&
                pointerY >= itemY && pointerY <= itemY + itemHeight;
    }

    /**
     * 处理抬起事件
     */
    private void handleUpEvent(TouchPoint upPoint) {
        // Item touches take precedence over the button when a point lies on both. In normal mode,
        // release code 1 is sent whatever the press duration or travel.
        if (upPoint.isInDrawerList && upPoint.touchedItem != null) {
            // 在拉杆项上抬起
            if (HmVirtualDeviceManager.editMode) {
                // 编辑模式下恢复按钮状态
                upPoint.touchedItem.setItemCurrentBitmap(!isEditMode ? upPoint.touchedItem.getItemUpBitmap() : upPoint.touchedItem.getItemDownBitmap());

                // 如果是点击（未移动），触发编辑
                if (upPoint.isClick() && viewListener != null) {
                    // In edit mode, a quick tap on an item reports a click for the whole drawer
                    // view, not for the item.
                    viewListener.onClickListener(this);
                }
            } else {
                // 正常模式下，通知抬起事件
                if (viewListener != null) {
                    // 更确切的可以叫，onTouchDrawer
                    viewListener.onBtnTouchEvent(1, upPoint.touchedItem.getSource().getKeys(), sourceType, upPoint.touchedItem.getSource().getKeyType());
                }
            }
        } else if (upPoint.isInDrawerButton) {
            // 在拉杆按钮上抬起
            if (upPoint.isClick()) {
                // 点击事件（绝对值小于位移阈值，并且按下松开时间小于点击阈值）
                if (HmVirtualDeviceManager.editMode) {
                    if (viewListener != null) {
                        viewListener.onClickListener(this);
                    }
                } else {
                    // The drawer toggles only outside edit mode and only for a click. A press held
                    // 200 ms or longer on the button does nothing on release.
                    toggleDrawer();
                }
            }
        }
    }

    /**
     * 更新拉杆列表项位置
     */
    private void updateDrawerListPosition() {
        // 更新拉杆列表项的位置
        if (hasDrawerList()) {
            // Uses the same layout rule as initDrawerData, but with ITEM_SPACING (32, equal to
            // DRAWER_SPACING), writing through setX and setY. Called during edit drags so the
            // items follow the button.
            int baseX = x;
            int startX;

            if (isRightMode) {
                baseX = baseX - DRAWER_SPACING;
                startX = baseX - height;
            } else {
                startX = baseX + width + DRAWER_SPACING;
            }
            List<DrawerItemBean> drawerItemList = getDrawerList();
            for (int i = 0; i < drawerItemList.size(); i++) {
                DrawerItemBean item = drawerItemList.get(i);
                if (item != null) {
                    int itemX;
                    if (isRightMode) {
                        itemX = startX - (item.width + ITEM_SPACING) * i;
                    } else {
                        itemX = startX + (item.width + ITEM_SPACING) * i;
                    }
                    // Item sizes are left as they are; only the position and center change.
                    item.centerX = item.width / 2 + itemX;
                    item.centerY = centerY;
                    int itemY = item.centerY - item.height / 2;
                    item.setX(itemX);
                    item.setY(itemY);
                }
            }
        }
    }

    private boolean hasDrawerList() {
        return drawerList != null && !drawerList.isEmpty();
    }

    /**
     * 是否有按下中的拉杆子项
     */
    private boolean hasPressedDrawerItem() {
        // Any tracked finger still on an item counts, whichever pointer it is.
        for (TouchPoint item : activeTouchPoints.values()) {
            if (item.isInDrawerList && item.touchedItem != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 切换抽屉状态
     */
    private void toggleDrawer() {
        // 展开状态下有子项被按住时不切换
        if (isOpen && hasPressedDrawerItem()) {
            // While the drawer is open, a tap on the button is ignored if another tracked finger
            // is on an item.
            return;
        }

        LogUtils.d(TAG, String.format("Toggle drawer - current state: %b", isOpen));

        // 取消已有的动画
        if (drawerAnimator != null) {
            // Cancelling a running ValueAnimator also delivers onAnimationEnd. So a tap mid-slide
            // flips isOpen before the new animations read it, and the new run heads back the other
            // way. The slide restarts from the full extent of that direction, while the rotation
            // continues from currentRotation.
            drawerAnimator.cancel();
        }

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }

        if (textColorAnimator != null) {
            textColorAnimator.cancel();
        }

        // 开始新的动画
        startDrawerAnimation();
        // All three animators share the duration and linear interpolation, so they finish
        // together. Each reads isOpen, which only the drawer animator's end listener changes, so
        // all three see the same state.
        startRotateAnimation();
        startTextColorAnimation();
    }

    /**
     * 开始抽屉拉杆动画
     */
    private void startDrawerAnimation() {
        // 取消之前的动画
        if (drawerAnimator != null) {
            drawerAnimator.cancel();
        }

        // 计算每个拉杆项的移动距离
        if (hasDrawerList()) {
            List<DrawerItemBean> drawerItems = getDrawerList();
            for (int i = 0; i < drawerItems.size(); i++) {
                DrawerItemBean item = drawerItems.get(i);
                if (item != null) {
                    float startOffset, endOffset;
                    // Offsets are absolute x values. In right mode, items travel between their
                    // resting x and x + item.width; in left mode, between their resting x and x +
                    // width − item.width. Example, left mode with x=0 and width=height=64: opening
                    // runs from 0 to 96, 192 and 288, starting inside the button where the clip
                    // hides them.
                    if (isRightMode) {
                        if (isOpen) {
                            //向右收起
                            startOffset = item.getX();
                            endOffset = x + item.width;
                        } else {
                            //向左弹出
                            startOffset = x + item.width;
                            endOffset = item.getX();
                        }
                    } else {
                        if (isOpen) {
                            //向左收起
                            startOffset = item.getX();
                            endOffset = x + width - item.width;
                        } else {
                            //向右弹出
                            startOffset = x + width - item.width;
                            endOffset = item.getX();
                        }
                    }
                    item.setStartOffset(startOffset);
                    item.setEndOffset(endOffset);
                }
            }
        }

        // These values feed only drawerListOffset, a ±width marker rather than an item position.
        // Example, right mode with width 100: opening runs 0 → −100, and closing runs −100 → 0.
        float startValue, endValue;
        if (isRightMode) {
            if (isOpen) {
                startValue = -width;
            } else {
                startValue = 0;
            }
            if (!isOpen) {
                endValue = -width;
            } else {
                endValue = 0;
            }
        } else {
            if (isOpen) {
                startValue = width;
            } else {
                startValue = 0;
            }
            if (!isOpen) {
                endValue = width;
            } else {
                endValue = 0;
            }
        }

        LogUtils.d(TAG, String.format(Locale.ENGLISH, "Start drawer animation - isOpen: %b, isRightMode: %b, startValue: %.2f, endValue: %.2f", isOpen, isRightMode, startValue, endValue));

        drawerAnimator = ValueAnimator.ofFloat(startValue, endValue);
        drawerAnimator.setDuration(ANIMATOR_DURATION);
        drawerAnimator.setInterpolator(new LinearInterpolator());
        drawerAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();

            // 更新每个拉杆项的位置
            if (hasDrawerList()) {
                List<DrawerItemBean> items = getDrawerList();
                //STYLE_STAIRS 中以最后一项的偏移作为基准
                DrawerItemBean lastItem = items.get(items.size() - 1);
                for (int i = 0; i < items.size(); i++) {
                    DrawerItemBean item = items.get(i);
                    if (item != null) {
                        float itemOffset;
                        if (style == STYLE_BOMB) {//STYLE_BOMB 的情况下，每个子项各自从起点线性移动到终点
                            // Example: with progress 0.5, an item moving from 0 to 192 is drawn at
                            // 96.
                            itemOffset = item.getStartOffset() + (item.getEndOffset() - item.getStartOffset()) * progress;
                        } else {//其他样式下，所有子项跟随最后一项移动，到达自身位置后停止
                            // Stairs example, left mode: the last item moves 0 → 288. At progress
                            // 0.5 the shared offset is 144, so item 0 is clamped at 96 while items
                            // 1 and 2 sit at 144. Items stop one by one as the leading edge passes
                            // their spots. Right mode clamps from the other side.
                            itemOffset = lastItem.getStartOffset() + (lastItem.getEndOffset() - lastItem.getStartOffset()) * progress;
                            if (isRightMode) {
                                if (itemOffset <= item.getX()) {
                                    itemOffset = item.getX();
                                }
                            } else {
                                if (itemOffset >= item.getX()) {
                                    itemOffset = item.getX();
                                }
                            }
                        }
                        item.setItemOffset(itemOffset);
                    }
                }
            }

            // 更新拉杆列表进度和偏移量
            drawerProgress = progress;
            // The last frame leaves drawerListOffset at the end value. For example, 0 after
            // closing, which together with isOpen false stops items from being drawn.
            drawerListOffset = (float) animation.getAnimatedValue();

            LogUtils.d(TAG, String.format(Locale.ENGLISH, "Drawer animation update - offset: %.2f, progress: %.2f", drawerListOffset, progress));
        });

        drawerAnimator.addListener(new AnimatorListenerAdapter() {
            // Runs on a normal finish and also on cancel, so isOpen flips whenever the slide
            // stops.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 更新拉杆状态
                isOpen = !isOpen;
                LogUtils.d(TAG, String.format("Drawer animation end - isOpen: %b", isOpen));
            }
        });

        drawerAnimator.start();
    }

    /**
     * 开始旋转动画
     */
    private void startRotateAnimation() {
        // 取消之前的动画
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }

        // 根据方向设置起始和结束角度
        float startAngle = currentRotation;
        // Left mode opens 0 → −180 and closes back to 0. Right mode opens 180 → 0 and closes 0 →
        // 180. The start is currentRotation, so a reversal mid-turn continues from where the icon
        // is.
        float endAngle = 0;

        if (isRightMode) {
            if (isOpen) {
                endAngle = 180;
            } else {
                endAngle = 0;
            }
        } else {
            if (isOpen) {
                endAngle = 0;
            } else {
                endAngle = -180;
            }
        }

        LogUtils.d(TAG, String.format(Locale.ENGLISH, "Start rotate animation - isOpen: %b, startRotation: %.2f, endRotation: %.2f", isOpen, startAngle, endAngle));

        rotateAnimator = ValueAnimator.ofFloat(startAngle, endAngle);
        rotateAnimator.setDuration(ANIMATOR_DURATION);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(animation -> {
            currentRotation = (float) animation.getAnimatedValue();
            LogUtils.d(TAG, String.format(Locale.ENGLISH, "Rotate animation update - currentRotation: %.2f", currentRotation));
        });

        rotateAnimator.start();
    }

    /**
     * 开始字体颜色动画
     */
    private void startTextColorAnimation() {
        // 取消之前的动画
        if (textColorAnimator != null) {
            textColorAnimator.cancel();
        }

        // 根据拉杆状态设置字体颜色
        textColorAnimator = ValueAnimator.ofFloat(isOpen ? 1.0f : 0.0f, isOpen ? 0.0f : 1.0f);
        // Text fades 0 → 1 when opening and 1 → 0 when closing. Outside edit mode, draw passes
        // textAlpha to the item labels; edit mode always passes 1.
        textColorAnimator.setDuration(ANIMATOR_DURATION);
        textColorAnimator.setInterpolator(new LinearInterpolator());
        textColorAnimator.addUpdateListener(animation -> {
            textAlpha = (float) animation.getAnimatedValue();
            LogUtils.d(TAG, String.format(Locale.ENGLISH, "Text color animation update - alpha: %.2f", textAlpha));
        });

        textColorAnimator.start();
    }

    @Override
    public boolean draw(Canvas canvas) {


        // 父类已处理时不再绘制
        if (super.draw(canvas)) return false;

        // Nothing is drawn until the main background exists, and false is returned.
        if (mDrawerUpBitmapRef.get() == null) {
            return false;
        }

        try {
            // This save pairs with the restore after the item loop, so the clip applies only to
            // the item row, not to the align lines, main button or border.
            canvas.save();
            // 编辑模式下的选中框绘制
            if (HmVirtualDeviceManager.editMode == true && isEditMode && viewBean.getScale() > 0) {
                // 计算选中框的边界
                float left, top, right, bottom;
                // The box spans the button plus one height-plus-spacing per item on the items'
                // side. Example: 3 items with height 64 add 3 × 96 = 288 px. This pass fills under
                // the items; the trailing stroke color 0 is a non-null Integer, so its outline is
                // fully transparent. The border pass after the main button draws on top.
                if (isRightMode) {
                    left = x - getDrawerList().size() * (height + DRAWER_SPACING);
                    top = y;
                    right = x + width;
                    bottom = y + height;
                } else {
                    left = x;
                    top = y;
                    right = x + width + getDrawerList().size() * (height + DRAWER_SPACING);
                    bottom = y + height;
                }

                // 绘制混合颜色的选中框（固定透明度0.7）
                drawSelectedRect(canvas, left, top, right, bottom, Color.parseColor(DEFAULT_SELECTED_BACKGROUND_COLOR), dp2Px(1), 0);
            }

            // 设置剪切区域（只在动画进行时设置）
            if (drawerAnimator != null && drawerAnimator.isRunning() && hasDrawerList()) {
                List<DrawerItemBean> items = getDrawerList();
                if (!items.isEmpty()) {
                    // The clip spans from the button's item-side edge to the far edge of the last
                    // item's resting spot. Items starting inside the button stay hidden until they
                    // cross its edge. Example, left mode with x=0 and width 64: the clip runs from
                    // 64 to 352.
                    DrawerItemBean lastItem = items.get(items.size() - 1);
                    // 计算整个拉杆列表的区域
                    if (isRightMode) {
                        // 右侧拉杆：从最后一个项目的左边界到主按钮的左边界
                        canvas.clipRect(lastItem.getX(), y, x, y + height    // 底部到主按钮底部
                        );
                    } else {
                        // 左侧拉杆：从主按钮的右边界到最后一个项目的右边界
                        canvas.clipRect(x + width, y, lastItem.getX() + lastItem.width, y + height    // 底部到主按钮底部
                        );
                    }
                }
            }

            // 绘制拉杆列表中的按钮
            if (hasDrawerList()) {
                for (int i = 0; i < drawerList.size(); i++) {
                    DrawerItemBean item = drawerList.get(i);
                    // Items without a position bean are skipped here, as in touch testing.
                    if (item == null || item.getPosition() == null) {
                        continue;
                    }

                    // 绘制子按钮x、y坐标
                    int itemWidth = item.width;
                    int itemHeight = item.height;
                    int itemX, itemY;
                    // In edit mode, items are drawn at their resting x and y. Outside it, y is the
                    // button's top, and x is the animated offset only while the slide runs.
                    if (HmVirtualDeviceManager.editMode) {
                        // 编辑模式下，使用原始位置
                        itemX = item.getX();
                        itemY = item.getY();
                    } else {
                        // 动画进行时使用动画偏移，否则使用正常位置
                        itemX = drawerAnimator != null && drawerAnimator.isRunning() ? (int) item.getItemOffset() : item.getX();
                        itemY = y;
                    }

                    // 只在拉杆展开或动画进行时绘制
                    if (HmVirtualDeviceManager.editMode || isOpen || drawerListOffset != 0) {
                        // Items show in edit mode, when open, or whenever the offset is non-zero.
                        // During closing the offset stays non-zero until the final frame; with
                        // width 100 in left mode it runs 100 → 0.
                        if (HmVirtualDeviceManager.editMode) {
                            if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && !isEditMode) {
                                item.drawBitmapAnim(canvas, mBitmapPaint);
                            } else {
                                item.drawBitmap(canvas, item.getItemUpBitmap(), itemX, itemY, mBitmapPaint);
                            }
                        } else {
                            // Outside edit mode, the item bitmap is itemCurrentBitmap, which the
                            // touch handling switches between pressed and resting.
                            item.drawBitmap(canvas, item.itemCurrentBitmap, itemX, itemY, mBitmapPaint);
                        }
                        if (HmVirtualDeviceManager.editMode) {
                            item.drawText(canvas, itemX, itemY, 1, isEditMode);
                        } else {
                            item.drawText(canvas, itemX, itemY, textAlpha, isEditMode);
                        }
                    }
                }
            }

            // 恢复Canvas状态
            canvas.restore();

            // 编辑模式下绘制对齐线
            if (HmVirtualDeviceManager.editMode) {
                // Drawn after the restore, so the slide clip does not cut the align lines.
                mHmVirtualAlignLinesHelper.drawAlignLines(canvas);
            }

            //绘制主按钮，
            if (HmVirtualDeviceManager.editMode) {
                if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && !isEditMode) {
                    // drawBitmapAnim draws the inherited bitmap field, so that field is pointed at
                    // the current main background first.
                    bitmap = mDrawerUpBitmapRef.get();
                    drawBitmapAnim(canvas);
                } else {
                    // 绘制拉杆bitmap
                    canvas.drawBitmap(mDrawerUpBitmapRef.get(), x, y, mBitmapPaint);
                    // 绘制拉杆中间的图标
                    drawDrawerIcon(canvas);
                }
            } else {
                // 绘制拉杆bitmap
                canvas.drawBitmap(mDrawerUpBitmapRef.get(), x, y, mBitmapPaint);
                // 绘制拉杆中间的图标
                drawDrawerIcon(canvas);
            }

            // 编辑模式下的选中框绘制
            if (HmVirtualDeviceManager.editMode == true && isEditMode && viewBean.getScale() > 0) {
                // 计算选中框的边界
                float left, top, right, bottom;
                if (isRightMode) {
                    left = x - getDrawerList().size() * (height + DRAWER_SPACING);
                    top = y;
                    right = x + width;
                    bottom = y + height;
                } else {
                    left = x;
                    top = y;
                    right = x + width + getDrawerList().size() * (height + DRAWER_SPACING);
                    bottom = y + height;
                }

                // 绘制选中边框
                drawSelectedRect(canvas, left, top, right, bottom, 0, dp2Px(1), Color.parseColor(selectedBorderColor));
            }

            return true;

        } catch (Exception e) {
            LogUtils.e(TAG, "draw error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Each factor is (int)(size × screenScale × scale × baseScale) / size, so truncation leaves it
     * slightly under the product. Example: a 37 px side with product 0.5 gives 18 / 37 ≈ 0.486.
     * Returns null when the source ref has no image.
     */
    private float[] calcDrawerIconWidthHeight() {
        Bitmap sourceBitmap = mCenterSourceBitmapRef.get();
        if (sourceBitmap == null) {
            return null;
        }
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        float baseScale = HmVirtualDeviceManager.get().getBaseScale();
        LogUtils.i(TAG, "calcWidthHeight baseScale=" + baseScale);

        int newWidth = (int) (bitmapWidth * screenScale * viewBean.getScale() * baseScale);
        int newHeight = (int) (bitmapHeight * screenScale * viewBean.getScale() * baseScale);

        // 计算缩放比例
        float widthScale = (float) newWidth / bitmapWidth;
        float heightScale = (float) newHeight / bitmapHeight;

        return new float[]{widthScale, heightScale};
    }

    /**
     * 绘制拉杆中间的图标，按当前状态旋转
     */
    private void drawDrawerIcon(Canvas canvas) {
        // 使用预计算的centerBitmap，如果不存在则直接返回
        Bitmap centerBitmap = mCenterBitmapRef.get();
        // Skipped until processCenterBitmap has stored an icon.
        if (centerBitmap == null) {
            LogUtils.w(TAG, "mCenterBitmap is null in drawDrawerIcon");
            return;
        }

        // 保存当前Canvas状态
        canvas.save();

        // 获取图标的原始尺寸
        int iconWidth = centerBitmap.getWidth();
        int iconHeight = centerBitmap.getHeight();

        // 绘制图标居中显示
        int iconX = x + (width - iconWidth) / 2;
        // Centering uses integer division. Example: width 100 and icon width 37 give iconX = x +
        // 31.
        int iconY = y + (height - iconHeight) / 2;

        // 计算旋转的中心点
        float pivotX = iconX + iconWidth / 2f;
        float pivotY = iconY + iconHeight / 2f;

        // 设置旋转角度
        if (HmVirtualDeviceManager.editMode == true) {
            // Edit mode uses a fixed angle: 0 in right mode and 180 in left mode. Otherwise the
            // angle is currentRotation, negated in right mode. Right mode draws −180 when closed
            // and 0 when open; left mode draws 0 when closed and −180 when open.
            canvas.rotate(isRightMode ? 0 : 180, pivotX, pivotY);
        } else {
            canvas.rotate(isRightMode ? -currentRotation : currentRotation, pivotX, pivotY);
        }

        // 绘制图标
        canvas.drawBitmap(centerBitmap, iconX, iconY, mBitmapPaint);

        // 恢复Canvas状态
        canvas.restore();
    }

    /**
     * 绘制动画bitmap，按当前角度旋转并平移到当前位置
     */
    @Override
    protected void drawBitmapAnim(Canvas canvas) {
        // Nothing is drawn unless bitmap, matrix and canvas are all present.
        if (bitmap != null && matrix != null && canvas != null) {
            canvas.save();
            matrix.reset();
            // Uses the base-class animation values currentAngle, currentX and currentY. The bitmap
            // is rotated about its own center, then moved so that center lands at (currentX,
            // currentY). Example: a 100×100 bitmap at (300, 200) has its unrotated top-left at
            // (250, 150).
            float centerX = bitmap.getWidth() / 2f;
            float centerY = bitmap.getHeight() / 2f;

            // 直接使用 currentAngle 作为旋转角度
            matrix.postRotate(currentAngle, centerX, centerY);
            matrix.postTranslate(currentX - centerX, currentY - centerY);

            // 绘制背景
            canvas.drawBitmap(bitmap, matrix, mBitmapPaint);

            // 绘制拉杆中间的图标
            Bitmap centerBitmap = (isRightMode ? mCenterBitmapRef : mCenterMirrorBitmapRef).get();
            // The icon uses the same angle and target center, so it stays centered on the
            // background as it moves. Left mode uses the 180-degree copy to match its static
            // orientation.
            if (centerBitmap != null) {
                matrix.reset();

                //1. 计算图标的中心点
                centerX = centerBitmap.getWidth() / 2.0f;
                centerY = centerBitmap.getHeight() / 2.0f;

                matrix.postRotate(currentAngle, centerX, centerY);

                //2. 将其移动到当前移动到的位置
                matrix.postTranslate(currentX - centerX, currentY - centerY);

                canvas.drawBitmap(centerBitmap, matrix, mBitmapPaint);
            }

            canvas.restore();
        }
    }

    /**
     * The body is empty, so no preparation step runs for this view.
     */
    @Override
    public void prepareShake() {

    }

    /**
     * Only delegates to the base class. Item labels come from calcName in initDrawerData and are
     * not rebuilt here.
     */
    @Override
    public void changeName(String name) {
        super.changeName(name);
    }

    /**
     * 重写以支持缩放
     * 滑动缩放时
     *
     * @param newScale 新的缩放值
     */
    @Override
    public void changeScale(float newScale) {
        // The base class applies the new scale first, then item scales and positions are
        // recomputed from it. Last, every bitmap is reloaded at the new sizes.
        if (!isRight) return;
        super.changeScale(newScale);
        // 计算子项位置
        calculateDrawerList(newScale);

        // 重新初始化拉杆bitmap
        initBitmap();
    }

    /**
     * 当编辑完成以后，进行保存时，子组件单独调用的修改
     */
    @Override
    public void notifyBaseScale() {
        // Passes null, so the item scales already in their beans are left unchanged.
        if (!isRight) return;
        super.notifyBaseScale();
        // 计算子项位置,在onSave的时候，scale已经是最新的了
        calculateDrawerList(null);
        // 重新初始化拉杆bitmap
        initBitmap();
    }

    /**
     * 设置透明度
     *
     * @param transparency 透明度
     */
    @Override
    public void setTransparency(float transparency) {
        // The same fraction is forwarded to each non-null child item.
        super.setTransparency(transparency);
        // 同时设置子项透明度
        if (hasDrawerList()) {
            for (DrawerItemBean item : getDrawerList()) {
                if (item == null) {
                    continue;
                }
                item.setTransparency(transparency);
            }
        }
    }

    @Override
    public void onSave() {
        // Recomputes the direction, so a button dragged across the container's middle switches
        // side on save. initDrawerData then rebuilds the items from the bean with fresh positions
        // and the closed-state rotation.
        updateDrawerMode();
        initDrawerData();
    }

    private List<DrawerItemBean> getDrawerList() {
        return drawerList;
    }

    /**
     * The item side becomes the main button's current height. The size scaled from the position
     * height is computed only for the log. checkPosition then runs once per item.
     */
    private void calcDrawerItemWidthHeight(DrawerItemBean item) {
        if (item == null) {
            return;
        }
        float baseScale = HmVirtualDeviceManager.get().getBaseScale();
        LogUtils.i(TAG, "calcWidthHeight baseScale=" + baseScale);
        int newWidth = (int) (viewBean.getPosition().getH() * screenScale * viewBean.getScale() * baseScale);
        int newHeight = (int) (viewBean.getPosition().getH() * screenScale * viewBean.getScale() * baseScale);

        item.width = item.height = height;
        LogUtils.i(TAG, "calcWidthHeight item.width = " + newWidth + ", item.height = " + newHeight);
        LogUtils.i(TAG, "calcWidthHeight x =" + x + ", y = " + y);
        //判断是否符合新的大小，不符合要置入区域内
        checkPosition();
    }

    /**
     * A non-null scale is copied into each item's source bean, while null leaves item scales
     * unchanged. Positions are then laid out from the recomputed center.
     */
    private void calculateDrawerList(Float scale) {
        // 更新拉杆列表项的位置和大小
        if (hasDrawerList()) {
            List<DrawerItemBean> drawerItems = getDrawerList();
            // 计算中心坐标
            calculateViewBeanCenter();
            int startX;
            if (isRightMode) {
                // For x=900 and width=height=64, centerX is 932, so right mode gives 932 − 32 − 32
                // = 868. The first item then subtracts its width, giving the same 804 as
                // initDrawerData.
                startX = centerX - (width / 2) - DRAWER_SPACING;
            } else {
                startX = centerX + (width / 2) + DRAWER_SPACING;
            }
            for (int i = 0; i < drawerItems.size(); i++) {
                DrawerItemBean item = drawerItems.get(i);
                if (scale != null) {
                    //主组件的scale变化时，同步修改子组件的scale
                    item.getSource().setScale(scale);
                }
                calcDrawerItemWidthHeight(item);
                if (i == 0 && isRightMode) {//右模式下，第一项需要再左移一个子项宽度
                    // startX shifts only once, on item 0, and later items step from that shifted
                    // base.
                    startX -= item.width;
                }
                if (isRightMode) {
                    item.x = startX - (item.width + ITEM_SPACING) * i;
                } else {
                    item.x = startX + (item.width + ITEM_SPACING) * i;
                }

                // 更新中心坐标
                item.centerX = item.x + item.width / 2;
                item.centerY = centerY;
                item.y = item.centerY - item.height / 2;
                // 更新文字大小
                item.updateTextSize();
            }
        }
    }


    /**
     * 根据当前的X和Y计算中心点的X、Y
     */
    public void calculateViewBeanCenter() {

        // Without a position bean, centerX and centerY keep their previous values.
        if (viewBean == null || viewBean.getPosition() == null) return;

        // Uses integer division. Example: x=10 and width 65 give centerX = 10 + 32 = 42.
        centerX = x + width / 2;
        centerY = y + height / 2;
        LogUtils.d(TAG, String.format(Locale.ENGLISH, "ViewBean center coordinates: x=%d, y=%d", centerX, centerY));
    }


    /**
     * 进行抖动
     */
    @Override
    public void startShake(float centerX, float centerY) {
        // Items get their shake parameters before the base class starts shaking the main button.
        initDrawerItemShakeData(centerX, centerY);

        super.startShake(centerX, centerY);
    }

    @Override
    public void stopShake() {
        super.stopShake();
        if (hasDrawerList()) {
            for (DrawerItemBean item : getDrawerList()) {
                if (item == null) {
                    continue;
                }
                item.stopShake();
            }
        }
    }

    /**
     * 初始化抖动数据
     *
     * @param centerX 固定的抖动参数，为空时使用随机值
     * @param centerY 固定的抖动参数，为空时使用随机值
     */
    private void initDrawerItemShakeData(Float centerX, Float centerY) {
        //用于保存所有的子项的sx与sy，以避免相邻子项的抖动参数过于接近
        Map<DrawerItemBean, float[]> itemShakeData = new HashMap<>();
        // A new Random per call, so every shake start draws new random values.
        Random random = new Random();
        if (hasDrawerList()) {
            // 首先生成所有item的随机值
            List<DrawerItemBean> allItems = getDrawerList();
            for (DrawerItemBean item : allItems) {
                if (item == null) {
                    continue;
                }

                // 为当前子项生成随机数
                float sx = random.nextFloat();
                float sy = random.nextFloat();

                // 检查是否有相邻的子项
                for (DrawerItemBean otherItem : allItems) {
                    if (otherItem == item || otherItem == null) continue;

                    // 检查两个item是否相邻
                    if (checkAdjacent(item, otherItem)) {
                        // A neighbour not yet generated counts as sy 0, which pushes this item's
                        // sy to at least 0.4. Items in one row share the same y, so every pair of
                        // them is adjacent.
                        float[] otherShakeData = itemShakeData.get(otherItem);

                        if (otherShakeData == null) {
                            otherShakeData = new float[]{0.0f, 0.0f};
                        }

                        float otherSy = otherShakeData[1];

                        // 如果y值过于接近，重新生成y值
                        while (Math.abs(sy - otherSy) < 0.4f) {
                            // Draws repeat until the gap is at least 0.4. Example: a neighbour at
                            // 0.7 accepts only sy up to 0.3, since nextFloat stays below 1.
                            sy = random.nextFloat();
                        }
                    }
                }

                // 保存生成的随机数
                itemShakeData.put(item, new float[]{sx, sy});
            }

            for (DrawerItemBean item : allItems) {
                if (item == null) {
                    continue;
                }
                float sx, sy;
                // Random values are used only when either argument is null. Otherwise every item
                // gets the same fixed pair.
                if (centerX == null || centerY == null) {
                    // 使用生成的随机数
                    float[] shakeData = itemShakeData.get(item);
                    if (shakeData != null) {
                        sx = shakeData[0];
                        sy = shakeData[1];
                    } else {
                        // 兜底，如果没有找到随机数
                        sx = random.nextFloat();
                        sy = random.nextFloat();
                    }
                } else {
                    // 使用传入的固定值
                    sx = centerX;
                    sy = centerY;
                }

                // 启动抖动
                item.startShake(sx, sy);
            }
        }
    }

    /**
     * 检查两个子项之间是否互相挨着
     */
    private boolean checkAdjacent(DrawerItemBean item, DrawerItemBean other) {
        // Adjacent means the x values or the y values are within 20 px; either one is enough.
        float d = 20;
        float itemStartX = item.getX();
        float itemStartY = item.getY();
        float otherStartX = other.getX();
        float otherStartY = other.getY();
        return Math.abs(itemStartX - otherStartX) <= d || Math.abs(itemStartY - otherStartY) <= d;
    }

    /**
     * 检查x坐标是否在有效范围内
     */
    private int checkX(int x) {
        // 考虑选中边框的偏移量
        int offset = isEditMode ? (EDITING_BG_PADDING + RECT_OFFSET) : RECT_OFFSET;
        // The margin is 3 px, or 19 px in edit mode to leave room for the selection padding.
        // Example: screenWidth 1080 and width 100 in normal mode clamp x below 3 to 3 and above
        // 977 to 977. Only the main button's width is considered, not the item row.
        int minX = offset;
        int maxX = screenWidth - offset;

        if (x < minX) {
            return minX;
        } else {
            return Math.min(x, maxX - width);
        }
    }

    /**
     * 检查y坐标是否在有效范围内
     */
    private int checkY(int y) {
        // 考虑选中边框的偏移量
        int offset = isEditMode ? (EDITING_BG_PADDING + RECT_OFFSET) : RECT_OFFSET;
        // The vertical counterpart of checkX, using screenHeight and height. Example: screenHeight
        // 1920, height 64 and normal mode clamp y to the range 3 to 1853.
        int minY = offset;
        int maxY = screenHeight - offset;

        if (y < minY) {
            return minY;
        } else {
            return Math.min(y, maxY - height);
        }
    }

    /**
     * dp转px
     */
    private int dp2Px(int dp) {
        // Uses the display density. Example: density 3 makes 1 dp equal 3 px, the selection
        // outline width.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mCtx.getResources().getDisplayMetrics());
    }

    /**
     * Scales the paint's alpha by textAlpha for one draw, then restores it. Example: alpha 200 at
     * textAlpha 0.5 draws with 100.
     */
    private void drawTextWithAlpha(Canvas canvas, String text, float x, float y, Paint paint) {
        if (canvas == null || text == null || paint == null) return;

        // 保存原始alpha
        int originalAlpha = paint.getAlpha();
        // 使用textAlpha更新paint的alpha
        paint.setAlpha((int) (originalAlpha * textAlpha));
        // 绘制文字
        canvas.drawText(text, x, y, paint);
        // 恢复原始alpha
        paint.setAlpha(originalAlpha);

        LogUtils.d(TAG, String.format(Locale.ENGLISH, "Drawing text with alpha: %.2f, text: %s", textAlpha, text));
    }

    /**
     * A null fillColor skips the fill and a strokeWidth of 0 skips the border. A color of 0 is
     * non-null and draws fully transparent. A null stroke color draws black.
     */
    private void drawSelectedRect(Canvas canvas, float left, float top, float right, float bottom, Integer fillColor, float strokeWidth, Integer strokeColor) {
        if (canvas == null) return;
        // 创建画笔
        Paint rectPaint = new Paint();
        // 绘制填充背景
        if (fillColor != null) {
            rectPaint.setColor(fillColor);
            rectPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left, top, right, bottom, rectPaint);
        }
        // 绘制边框
        if (strokeWidth > 0) {
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setStrokeWidth(strokeWidth);
            if (strokeColor != null) {
                rectPaint.setColor(strokeColor);
            } else {
                rectPaint.setColor(android.graphics.Color.BLACK);
            }
            canvas.drawRect(left, top, right, bottom, rectPaint);
        }
        // The log shows only the low 24 bits of each color, so alpha is not printed.
        LogUtils.d(TAG, String.format(Locale.ENGLISH, "Draw rect: left=%.2f, top=%.2f, right=%.2f, bottom=%.2f, fillColor=%s, strokeWidth=%.2f, strokeColor=%s", left, top, right, bottom, fillColor != null ? String.format("#%06X", (0xFFFFFF & fillColor)) : "null", strokeWidth, strokeColor != null ? String.format("#%06X", (0xFFFFFF & strokeColor)) : "null"));
    }

}
