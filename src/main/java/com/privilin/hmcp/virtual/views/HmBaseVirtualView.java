/*
 * Base class for on-screen virtual controls: it validates a config bean, turns its normalized
 * position and size into pixels, and owns the paints, bounds, hit testing and idle "shake"
 * animation that subclasses draw with. The constructor sets position first, then size and bounds,
 * then paints, the align-line helper, transparency, name and text size, because each step reads
 * what the one before produced. Edit mode writes moved positions back into the bean and stops the
 * shake. Leaving edit mode restarts the shake, whose angle and centre feed the one shared matrix
 * used by both the bitmap and text draw helpers. Network images arrive through
 * registerDownloadListener, which scales them and stores them in a BitmapRef.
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
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.BitmapRef;
import com.privilin.hmcp.virtual.HmNetworkBitmapLoader;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.listeners.HmVirtualViewListener;
import com.privilin.hmcp.virtual.listeners.VirtualViewObserver;

import java.util.List;
import java.util.Random;

/**
 * 基础虚拟View，所有虚拟View都需要继承，底层负责画虚拟View
 */
public abstract class HmBaseVirtualView implements VirtualViewObserver {
    /**
     * Simple class name, used as a prefix in log messages.
     */
    protected String pre = getClass().getSimpleName();
    protected final String TAG = getClass().getSimpleName();
    protected Canvas mCanvas;
    protected Context mCtx;
    protected Paint mBitmapPaint;
    protected Paint mTextPaint;
    protected Paint mRawTextPaint; // 手柄按键上显示的原始信息
    protected boolean isRight;
    /**
     * Pixel bounds built by updateRect from x, y, width and height; stays null when the
     * constructor returns early on an invalid bean.
     */
    protected Rect mRect;
    protected HmVirtualViewBean viewBean;
    protected Bitmap bitmap;
    protected String name;
    protected String rawName; // 手柄按键上显示的原始信息
    protected boolean isPressed;
    protected boolean needShowRawKey;
    protected int height;
    protected int width;
    protected int x, y; // 虚拟View的左上X和Y
    protected int textShowRawOffsetY;
    protected float lastX, lastY;
    protected boolean isEditMode;
    protected int sourceType;
    protected long downTime;
    protected float downX;
    protected float downY;
    /**
     * Ratio of the real screen height to 1080, e.g. 720 high gives 0.667, so sizes scale with
     * height only.
     */
    protected float screenScale;
    protected int screenWidth;
    protected int screenHeight;
    protected int nowPointID;
    protected Paint rockerCenterTextPaint;

    private Paint mLinePaint;
    public HmVirtualAlignLinesHelper mHmVirtualAlignLinesHelper;

    protected float editModeTouchOffsetX;
    protected float editModeTouchOffsetY;
    protected int INTERVAL = 400;

    /**
     * Row data for the alpha hit test, built for lastCalculatedBitmap and rebuilt whenever the
     * displayed bitmap object changes or clearScanlineCache runs.
     */
    private ScanlineHitTest scanlineHitTest;
    private Bitmap lastCalculatedBitmap;


    protected ValueAnimator moveAnim;
    protected ValueAnimator rotateAnim;
    protected final int ROCKER_CENTER_BITMAP_SCALE = 5;
    protected float offsetAnim;
    protected Random random;
    /**
     * Shared by drawBitmapAnim, which resets and fills it, and drawTextAnim, which installs it, so
     * text follows the pose of the last drawn bitmap.
     */
    protected Matrix matrix = new Matrix();

    protected static final long ANIM_DURATION_MOVE = 400;
    protected static final long ANIM_DURATION_ROTATE = ANIM_DURATION_MOVE;

    /**
     * Rotation swing in degrees each way, as Matrix.postRotate takes degrees.
     */
    protected static final float MAX_ANGLE = 4.5f;
    protected float currentAngle = 0f;
    /**
     * Pixel centre where the animated bitmap is drawn, set by the move animation and by stopShake.
     */
    protected float currentX = 0f;
    protected float currentY = 0f;
    /**
     * Radius in pixels of the circle the centre travels while shaking.
     */
    protected final float radius = 3f;
    protected HmVirtualViewListener viewListener;
    public HmBaseVirtualView(HmVirtualViewBean viewBean, Context ctx, HmVirtualViewListener listener, int sourceType) {
        if (viewBean == null) {
            LogUtils.e(TAG, pre + " error : viewBean is null");
            isRight = false;
            return;
        }
        // Key types 13, -1 and -2 may have no keys; every other type needs at least one key, or
        // the view is left unset and returns here.
        if (viewBean.getKeyType() != 13 && viewBean.getKeyType() != -1 && viewBean.getKeyType() != -2) {
            if (viewBean.getKeys() == null || viewBean.getKeys().size() == 0) {
                isRight = false;
                LogUtils.e(TAG, pre + " error : getKeys is null");
                return;
            }
        }

        if (viewBean.getPosition() == null) {
            isRight = false;
            LogUtils.e(TAG, pre + " error : position is null");
            return;
        }
        this.sourceType  = sourceType;
        this.viewListener = listener;
        this.viewBean = viewBean;
        nowPointID = -1;

        isRight = true;
        isPressed = false;

        mCtx = ctx;

        // Container size is used when both dimensions are set; if either is zero the display
        // metrics are used instead.
        Point temp = new Point(HmVirtualDeviceManager.containerWidth, HmVirtualDeviceManager.containerHeight);
        if (0 == HmVirtualDeviceManager.containerHeight || 0 == HmVirtualDeviceManager.containerWidth) {
            temp = HmVirtualDeviceUtils.getDisplayMetrics(ctx);
        }
        screenWidth = temp.x;
        screenHeight = temp.y;


        screenScale = (float) screenHeight / 1080.f; // UI设计是按1080P的屏幕大小设计的
        HmVirtualViewBean.PositionDTO position = viewBean.getPosition();
        // Position values are fractions of the screen, e.g. 0.25 on a 1920-wide screen gives x =
        // 480.
        x = (int) (position.getX() * screenWidth);
        y = (int) (position.getY() * screenHeight);

        // Needs x, y and screenScale already set, because it builds mRect from them.
        calcWidthHeight();

        mBitmapPaint = new Paint();
        // 抗锯齿
        mBitmapPaint.setAntiAlias(true);
        // DST_OVER draws the bitmap behind pixels already on the canvas.
        mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);// 设置抗锯齿
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mRawTextPaint = new Paint();
        mRawTextPaint.setColor(Color.WHITE);
        mRawTextPaint.setAntiAlias(true);// 设置抗锯齿
        mRawTextPaint.setTextAlign(Paint.Align.CENTER);

        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(1.0f);
        mLinePaint.setColor(0xff00ff00);
        mLinePaint.setAntiAlias(true);

        initTextPaint();
        
        // Created after calcWidthHeight so the helper gets the final size along with the position.
        mHmVirtualAlignLinesHelper = new HmVirtualAlignLinesHelper(x, y, width, height,
                screenWidth, screenHeight, mCtx, this);

        // Runs after the three paints exist so each gets its alpha; the rocker centre paint is not
        // changed here.
        setTransparency(HmVirtualDeviceManager.transparency);

        // 计算名字逻辑
        calcName();

        // Must follow calcName, as the text size depends on the name's length.
        updateTextSize();

    }

    public boolean onTouchEvent(MotionEvent event) {
        if (isRight) {
            return false;
        }

        // 处理编辑模式
        if (HmVirtualDeviceManager.editMode) {
            // In edit mode a second finger going down is refused with false; every other event
            // that reaches here gets true.
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // 编辑模式下不支持多点触控
                    LogUtils.i(TAG, "editMode not support more pointer down");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks the bounding rect first, then the opaque pixels of the displayed bitmap; with no
     * bitmap, or a recycled one, a hit inside the rect counts.
     */
    public boolean isPointInView(float x, float y)
    {
        if (mRect == null || !HmVirtualDeviceUtils.isInRect(x, y, mRect)) {
            return false;
        }
        
        Bitmap currentBitmap = getCurrentDisplayBitmap();
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return true;
        }
        
        // Compared by identity, so swapping in another bitmap object rebuilds the scanlines even
        // if its pixels match.
        if (scanlineHitTest == null || lastCalculatedBitmap != currentBitmap) {
            scanlineHitTest = new ScanlineHitTest();
            scanlineHitTest.calculateScanlines(currentBitmap);
            lastCalculatedBitmap = currentBitmap;
        }
        
        // Maps the touch into 0..1 across the view, e.g. view x 100 and width 200 with a touch at
        // 150 gives 0.25; this assumes the bitmap covers the view's full width and height.
        float normalizedX = (x - this.x) / (float) this.width;
        float normalizedY = (y - this.y) / (float) this.height;

        LogUtils.w(TAG,"isPointInView: normalizedX:" + normalizedX + " normalizedY:" + normalizedY + " x=" + x + " y=" + y + " width=" + width + " height=" + height + " this.x=" + this.x + " this.y=" + this.y);
        
        return scanlineHitTest.hitTest(normalizedX, normalizedY);
    }

    /**
     * Subclasses that show another bitmap, for example while pressed, can return it here so hit
     * testing follows what is drawn.
     */
    protected Bitmap getCurrentDisplayBitmap() {
        return bitmap;
    }
    

    /**
     * Hit test against the largest circle inside mRect, e.g. a 100x60 rect gives radius 30 around
     * its centre.
     */
    protected boolean isPointInInscribedCircle(float x, float y)
    {
        if (mRect == null || !HmVirtualDeviceUtils.isInRect(x, y, mRect)) {
            return false;
        }
        
        float radius = Math.min(mRect.width(), mRect.height()) / 2.0f;
        
        float centerX = mRect.left + mRect.width() / 2.0f;
        float centerY = mRect.top + mRect.height() / 2.0f;
        

        float dx = x - centerX;
        float dy = y - centerY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        
        return distance <= radius;
    }

    public int getX()
    {
        return x;
    }

    /**
     * Only the field changes; mRect, the align helper and the bean position stay as they were
     * until updateRect runs.
     */
    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    /**
     * Builds rawName by joining every key with '+', e.g. keys A and B give "A+B". An empty name is
     * replaced by rawName with no raw label. A custom name shows the raw label when there are
     * several keys, or one key that differs from the name, e.g. "Jump" over A+B.
     */
    private void calcName()
    {
        name = viewBean.getName();

        // 拼接虚拟按键按了哪几个原始输入事件
        StringBuilder keyssb = new StringBuilder();
        if (viewBean.getKeys() != null) {
            for (HmVirtualViewBean.KeysDTO keysDTO : viewBean.getKeys()) {
                keyssb.append(keysDTO.getKey()).append("+");
            }
        }
        if (keyssb.length() > 0) {
            // Drops the trailing '+' left by the loop.
            keyssb.delete(keyssb.length() - 1, keyssb.length());
        }
        rawName = keyssb.toString();
        if (TextUtils.isEmpty(name)) {
            needShowRawKey = false;
            name = rawName;
        }
        else {
            if (viewBean.getKeys() != null && viewBean.getKeys().size() > 1) {
                needShowRawKey = true;
            }
            else if (viewBean.getKeys() != null && viewBean.getKeys().size() == 1 &&
                    !name.equals(viewBean.getKeys().get(0).getKey())) {
                needShowRawKey = true;
            }
        }
        LogUtils.i(TAG, "needShowDraw=" + needShowRawKey + ";" + viewBean.getName());
    }

    /**
     * Width is w times screenScale times the bean scale times the manager's baseScale, truncated
     * to int, e.g. 100 x 1.0 x 1.2 x 0.5 = 60; height works the same way.
     */
    private void calcWidthHeight() {
        HmVirtualViewBean.PositionDTO position = viewBean.getPosition();

        // 获取当前的baseScale
        float baseScale = com.privilin.hmcp.virtual.HmVirtualDeviceManager.get().getBaseScale();
        LogUtils.i(TAG, "calcWidthHeight baseScale=" + baseScale);
        
        // 应用baseScale到视图尺寸计算
        float baseWidth = position.getW() * screenScale * viewBean.getScale();
        float baseHeight = position.getH() * screenScale * viewBean.getScale();
        
        width = (int) (baseWidth * baseScale);
        height = (int) (baseHeight * baseScale);

        // 是否超出范围
        checkPosition();

        // 更新矩形
        updateRect();
    }


    public HmVirtualViewBean getViewBean() {
        return viewBean;
    }

    /**
     * Hands the current set of views to the align helper so it can line this view up against the
     * others.
     */
    public void updateVirtualViewList(List<HmBaseVirtualView> virtualViewList) {
        if (null != mHmVirtualAlignLinesHelper) {
            mHmVirtualAlignLinesHelper.updateVirtualViewList(virtualViewList);
        }
    }

    /**
     * Sizes text from the view height, e.g. height 120 gives 30 for names under 4 characters or 25
     * for longer ones, 20 for the raw label with a 12-pixel offset, and 12 for the rocker centre
     * text.
     */
    protected void updateTextSize()
    {
        if (mTextPaint == null || mRawTextPaint == null || name == null) {
            return;
        }

            if (name.length() < 4) {
                mTextPaint.setTextSize(height * 1.0f / 4.0f);
            } else {
                mTextPaint.setTextSize(height * 1.0f / 4.8f);
            }

            // 按键上面的原始按键，比按键小6倍左右，大概是这个比例，具体再根据情况调试
            textShowRawOffsetY = (int) (height * 1.0f / 10.f);
            mRawTextPaint.setTextSize(height * 1.0f / 6.0f);

        if (null != rockerCenterTextPaint) {
            rockerCenterTextPaint.setTextSize(height * 1.0f / 5.0f / 2);
        }
    }

    /**
     * Transparency is a 0..1 factor turned into alpha, e.g. 0.5 gives 127 for bitmap and text and
     * 102 for the raw label, which is kept at 80%.
     */
    public void setTransparency(float transparency){
        if (mBitmapPaint!=null){
            mBitmapPaint.setAlpha((int) (255 * transparency));
        }

        if (mTextPaint!=null){
            mTextPaint.setAlpha((int) (255 * transparency));
        }
        if (mRawTextPaint!=null){
            mRawTextPaint.setAlpha((int) (255 * transparency * 0.8f));
        }

    }
    /**
     * Empty hook called by calcWidthHeight just before updateRect, so a subclass can adjust x, y,
     * width or height before the bounds are built.
     */
    protected void checkPosition() {
    }

    public Rect getRect() {
        return mRect;
    }

    /**
     * Rebuilt on every size or position change. In edit mode the position is also stored back into
     * the bean as a fraction of the container size, so a saved layout matches what is on screen.
     */
    protected void updateRect() {
        mRect = new Rect(x, y, x + width, y + height);
        // 编辑模式下，更新虚拟器的配置数据源
        if (HmVirtualDeviceManager.editMode)
        {
            // 更新配置文件中的位置，这里的x，y将来要保存到配置中
            viewBean.getPosition().setX(HmVirtualDeviceUtils.getDecimalAfterThereSize(x * 1.0f / HmVirtualDeviceManager.containerWidth));
            viewBean.getPosition().setY(HmVirtualDeviceUtils.getDecimalAfterThereSize(y * 1.0f / HmVirtualDeviceManager.containerHeight));
        }
    }

    /**
     * Stopping the shake resets the pose, so the view sits still and centred while it is being
     * edited.
     */
    public void enterEditMode() {
        LogUtils.i(TAG, "enterEditMode");
        isEditMode = true;
        stopShake();
    }

    /**
     * Each view gets its own random phases, between 0 and 1, so views do not wobble in step; the
     * Random is made on first use.
     */
    public void exitEditMode() {
        LogUtils.i(TAG, "exitEditMode");
        isEditMode = false;

        if (null == random) {
            random = new Random();
        }

        // 传入随机相位
        startShake(random.nextFloat(), random.nextFloat());
    }

    public boolean draw(Canvas canvas) {
        mCanvas = canvas;
        if (isRight) {
            if (HmVirtualDeviceManager.showAlignLine) {
                // 画对齐线（基准线）
                mCanvas.drawLine(0, y, x, y, mLinePaint);
                mCanvas.drawLine(x, 0, x, y, mLinePaint);
            }
            return false;
        }
        // 由子类完成逻辑
        return true;
    }

    /**
     * Stores the new name in the bean, then reruns the name and text-size logic, as the
     * constructor did.
     */
    public void changeName(String newName)  {
        viewBean.setName(newName);

        // 计算名字逻辑
        calcName();

        updateTextSize();
    }

    /**
     * Negative scales are ignored and zero is accepted. The size change also drops the scanline
     * cache, since the hit-test rows depend on the bitmap being drawn at the new size.
     */
    public void changeScale(float temp) {
        if (temp < 0) {
            return;
        }
        viewBean.setScale(temp);

        // 重新计算长宽
        calcWidthHeight();

        updateTextSize();

        clearScanlineCache();
    }

    /**
     * Called after the manager's baseScale changes, so size, text and hit-test data follow the new
     * value.
     */
    public void notifyBaseScale() {
        LogUtils.i(TAG, "notifyScale");
        // 重新计算长宽
        calcWidthHeight();

        updateTextSize();

        clearScanlineCache();
    }
    
    /**
     * Nulling lastCalculatedBitmap makes the next isPointInView rebuild the scanlines even for the
     * same bitmap object.
     */
    protected void clearScanlineCache() {
        if (scanlineHitTest != null) {
            scanlineHitTest.clear();
        }
        lastCalculatedBitmap = null;
    }

    private void initTextPaint() {
        //虚拟摇杆中心点的工具
        rockerCenterTextPaint = new Paint();
        rockerCenterTextPaint.setColor(Color.WHITE);
        rockerCenterTextPaint.setAntiAlias(true);// 设置抗锯齿
        rockerCenterTextPaint.setTextAlign(Paint.Align.CENTER);

    }


    /**
     * Called on each view before a group shake starts; a view with parts of its own readies them.
     */
    public void prepareShake() {
    }

    /**
     * Runs two endless 400 ms loops: a tilt from -4.5 to +4.5 degrees and back, and a circle of
     * radius 3 around the view's centre. Each phase is a fraction of a cycle, e.g. 0.5 puts the
     * tilt 200 ms in, at +4.5 degrees.
     */
    public void startShake(float initialRotatePhase, float initialMovePhase) {
  
        rotateAnim = ValueAnimator.ofFloat(-MAX_ANGLE, MAX_ANGLE, -MAX_ANGLE);
        rotateAnim.setDuration(ANIM_DURATION_ROTATE);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
     
        // setFrameDelay is static, so it sets the frame delay for every ValueAnimator in the
        // process.
        ValueAnimator.setFrameDelay(16);
        
        rotateAnim.addUpdateListener(animation -> {
        currentAngle = (float) animation.getAnimatedValue();
          
        });
        rotateAnim.start();
        rotateAnim.setCurrentPlayTime((long)(initialRotatePhase * ANIM_DURATION_ROTATE));
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                long currentPlayTime = rotateAnim.getCurrentPlayTime();
                // On each repeat the play time is wrapped to within one cycle.
                rotateAnim.setCurrentPlayTime(currentPlayTime % ANIM_DURATION_ROTATE);
            }
        });
        rotateAnim.start();
        moveAnim = ValueAnimator.ofFloat(0, 1);
        moveAnim.setDuration(ANIM_DURATION_MOVE);
        moveAnim.setRepeatCount(ValueAnimator.INFINITE);
        moveAnim.setInterpolator(new LinearInterpolator());
       
        moveAnim.addUpdateListener(animation -> {
            final double angle = (float) ((float) animation.getAnimatedValue() * Math.PI * 2);
            // Horizontal part of the circle offset alone, kept for subclasses.
            offsetAnim = radius * (float) Math.cos(angle);
            // e.g. x = 100, width = 80 and angle 0 give currentX = 100 + 40 + 3 = 143.
            currentX = x + width / 2f + radius * (float) Math.cos(angle);
            currentY = y + height / 2f + radius * (float) Math.sin(angle);
        });
        moveAnim.setCurrentPlayTime((long)(initialMovePhase * ANIM_DURATION_MOVE));
        moveAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                long currentPlayTime = moveAnim.getCurrentPlayTime();
                moveAnim.setCurrentPlayTime(currentPlayTime % ANIM_DURATION_MOVE);
            }
        });
        moveAnim.start();
    }

    /**
     * Resets the angle and centre even if no animation was ever started; cancelling leaves the
     * animators in place, and the next startShake replaces them.
     */
    public void stopShake() {
        currentAngle = 0f;
        currentX = x + width / 2f;
        currentY = y + height / 2f;
        if (rotateAnim != null) {
            rotateAnim.cancel();
        }
        if (moveAnim != null) {
            moveAnim.cancel();
        }
    }
    
    /**
     * Rotates the bitmap about its own centre, then moves that centre to currentX, currentY, e.g.
     * an 80-wide bitmap at currentX 143 is shifted by 103.
     */
    protected void drawBitmapAnim(Canvas canvas) {
        if (bitmap == null || matrix == null || canvas == null) {
            return;
        }
        canvas.save();
        matrix.reset();

      
        float centerX = bitmap.getWidth() / 2f;
        float centerY = bitmap.getHeight() / 2f;
        matrix.postRotate(currentAngle, centerX, centerY);
        matrix.postTranslate(currentX - centerX, currentY - centerY);
        canvas.drawBitmap(bitmap, matrix, mBitmapPaint);
        canvas.restore();
    }
    
    /**
     * Draws at the view-local centre, width/2 and height/2, under the shared matrix, so the text
     * tilts and moves with the bitmap last drawn through drawBitmapAnim.
     */
    protected void drawTextAnim(Canvas canvas, String str, float x, float y, Paint textPaint, boolean willDrawRocker) {
        if (TextUtils.isEmpty(str) || textPaint == null || canvas == null) {
            return;
        }

        canvas.save();

        canvas.translate(x, y);

        canvas.setMatrix(matrix);
        
        float centerX = width / 2f;
        // Half of ascent plus descent, measured on mTextPaint, moves the baseline so the text is
        // centred vertically.
        float textOffset = (int) (Math.abs(mTextPaint.ascent() + mTextPaint.descent()) / 2);
        float centerY = height / 2 + textOffset;

            // With a rocker and a raw label, the text sits textShowRawOffsetY higher, then half a
            // text size plus an eighth of the height lower. With a raw label alone it is just
            // raised by the offset. Otherwise it is drawn centred with mTextPaint, whatever paint
            // was passed in.
            if (willDrawRocker && needShowRawKey && HmVirtualDeviceManager.showRawKey){
                canvas.drawText(str, centerX, centerY - textShowRawOffsetY + mTextPaint.getTextSize() / 2.0f + (height * 1.0f / 8.0f) , textPaint);
            }
            else {
                if (needShowRawKey && HmVirtualDeviceManager.showRawKey) {
                    canvas.drawText(str, centerX, centerY - textShowRawOffsetY, textPaint);
                } else {
                    canvas.drawText(str, centerX, centerY, mTextPaint);
                }
            }
            
        canvas.restore();

    }
    
    /**
     * 根据MD5查找配置中对应的URL
     * @param md5 配置中的MD5（用作key）
     * @return 对应的URL，如果找不到返回null
     */
    protected String getImageUrlFromConfig(String md5) {
        // Checked in a fixed order (centre, selected, unselected, cross direction), so if two
        // images share an MD5 the first match in that order wins.
        if (viewBean == null || TextUtils.isEmpty(md5)) {
            return null;
        }
        
        // 检查MD5是否匹配配置中的任何一个
        if (md5.equals(viewBean.getPicCenterMD5())) {
            return viewBean.getPicCenterUrl();
        }
        if (md5.equals(viewBean.getPicSelectedMD5())) {
            return viewBean.getPicSelectedUrl();
        }
        if (md5.equals(viewBean.getPicUnselectedMD5())) {
            return viewBean.getPicUnselectedUrl();
        }
        if (md5.equals(viewBean.getCrossPicRockerDirectionMD5())) {
            return viewBean.getCrossPicRockerDirectionUrl();
        }
        
        return null;
    }

    /**
     * Bad arguments are logged and ignored. Otherwise the loader is asked for the image, and on
     * success the result is scaled to width x height and stored in bitmapRef as its network
     * bitmap.
     */
    protected void registerDownloadListener(String url, int width, int height, BitmapRef bitmapRef) {
        if (TextUtils.isEmpty(url) || bitmapRef == null) {
            LogUtils.w(TAG, "registerDownloadListener: invalid params, url=" + url + ", bitmapRef=" + bitmapRef);
            return;
        }
        
        HmNetworkBitmapLoader.getInstance().addDownloadListener(mCtx, url, new HmNetworkBitmapLoader.DownloadListener() {
            @Override
            public void onDownloadComplete(String key, Bitmap bitmap) {
                if (bitmap != null) {
                    // width and height here are this method's parameters, not the view's fields;
                    // the log line below reports the size before scaling.
                    Bitmap scaledBitmap = HmVirtualDeviceUtils.scaledBitmap(bitmap, width, height);
                    bitmapRef.setNetwork(scaledBitmap);
                    LogUtils.d(TAG, "registerDownloadListener: download complete, updated bitmap for " + url + 
                            ", size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                } else {
                    LogUtils.w(TAG, "registerDownloadListener: download complete but failed to get bitmap for " + url);
                }
            }
            
            @Override
            public void onDownloadFailed(String key, String error) {
                LogUtils.d(TAG, "registerDownloadListener: download failed for " + url + ", error=" + error);
            }
        }, width, height);
        LogUtils.d(TAG, "registerDownloadListener: registered listener for " + url);
    }
    
}
