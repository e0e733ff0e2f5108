package com.draletro.play.mobile;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.DebugSettings;
import com.draletro.core.datacenter.entity.GamePadAllEntity;
import com.draletro.core.helper.RotationManager;
import com.draletro.core.input.TouchInput;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayStreamFitType;
import com.draletro.play.utils.TouchTracker;
import com.draletro.player.PlayerControl;

import java.math.BigDecimal;
import java.util.List;

/**
 * Forwards touches on the stream view to the remote side as motion packets, except touches that
 * fall inside a shielded area of the game pad layout.
 */
public class MobileGameTouchDispatcher implements TouchInput {
    private TouchStateListener listener;
    private int screenHeight;
    private int screenWidth;
    private boolean touchable;
    private DebugSettings config;
    private PlayerControl.InputSender streamSender;

    /**
     * Starts with the display size in pixels; setScreenSize later replaces it with the measured
     * stream size.
     */
    public MobileGameTouchDispatcher(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        streamSender = PlayerControl.getInstance().getInputSender();
        config = DataCenter.getInstance().getDebugSettings();
    }

    /**
     * Returns x as a fraction of width, or a fraction of y when the stream is shown turned against
     * the device. While a rotation is running the axes are never swapped.
     */
    public static float convertX(float x, float y, int width, int height) {
        Context context = DataCenter.getInstance().getSettings().appContext;
        if (context != null && !RotationManager.getInstance().isRotating()) {
            int orientation = context.getResources().getConfiguration().orientation;
            // The stream is shown rotated against the device, so the axes are swapped
            if (orientation == 2 && DataCenter.getInstance().getStreamState().orientation == PlayOrientation.PORTRAIT && DataCenter.getInstance().getSettings().getPlayStreamFitType() == PlayStreamFitType.Fix_LandScape) {
                // Device is landscape while the stream is fixed to landscape over a portrait
                // stream, so x comes from the inverted vertical axis.
                return ((float)height - y) / (float)height;
            }

            if (orientation == 1 && DataCenter.getInstance().getStreamState().orientation == PlayOrientation.LANDSCAPE && DataCenter.getInstance().getSettings().getPlayStreamFitType() == PlayStreamFitType.Fix_Portrait) {
                return y / (float)height;
            }
        }
        // Zero width gives Infinity or NaN instead of throwing, because this is float division.
        return x / (float)width;
    }

    private static void logDebug(String message){
        Log.d("MobileTouch", message);
    }

    /**
     * Mirror of convertX. Both methods must use the same conditions, or one axis would be
     * swapped without the other.
     */
    public static float convertY(float x, float y, int width, int height) {
        Context context = DataCenter.getInstance().getSettings().appContext;
        if (context != null && !RotationManager.getInstance().isRotating()) {
            int orientation = context.getResources().getConfiguration().orientation;
            // The stream is shown rotated against the device, so the axes are swapped
            if (orientation == 2 && DataCenter.getInstance().getStreamState().orientation == PlayOrientation.PORTRAIT && DataCenter.getInstance().getSettings().getPlayStreamFitType() == PlayStreamFitType.Fix_LandScape) {
                return x / (float)width;
            }
            if (orientation == 1 && DataCenter.getInstance().getStreamState().orientation == PlayOrientation.LANDSCAPE && DataCenter.getInstance().getSettings().getPlayStreamFitType() == PlayStreamFitType.Fix_Portrait) {
                // With width 1080 and x 270, this gives (1080 - 270) / 1080 = 0.75.
                return ((float)width - x) / (float)width;
            }
        }
        return y / (float)height;
    }

    /**
     * Scales the touch from view pixels into the screen size the shield areas were laid out for,
     * then tests it against each area.
     */
    private boolean isInShieldArea(View view, MotionEvent motionEvent) {
        GamePadAllEntity entity = DataCenter.getInstance().getLsSession().getGamePadAll();
        // A zero shield size would make both ratios zero, so it is rejected before dividing.
        if (entity != null && entity.getShielded() != null && entity.getShielded().getArea() != null
                && entity.getShielded().getScreenSizeHight() != 0 && entity.getShielded().getScreenSizeWidth() != 0) {
            int shieldWidth = entity.getShielded().getScreenSizeWidth();
            int shieldHeight = entity.getShielded().getScreenSizeHight();
            int screenWidth = view.getWidth();
            int screenHeight = view.getHeight();
            // setScale(2, 4) rounds half up to two decimals. A 1920 shield width over a 1280 view
            // width gives 1.50, so x = 100 maps to 150.
            float ratioX = new BigDecimal((float) shieldWidth / (float) screenWidth).setScale(2, 4).floatValue();
            float ratioY = new BigDecimal((float) shieldHeight / (float) screenHeight).setScale(2, 4).floatValue();
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            float mappedX = x * ratioX;
            float mappedY = y * ratioY;
            VIULogger.water(VIULogger.DEBUG, "MobileTouch", " clickX:" + x + ",AfterMathX:" + mappedX + ",clickY:" + y + ",AfterMathY:" + mappedY + ",radioX:" + ratioX + ",radioY:" + ratioY);
            List<GamePadAllEntity.ShieldedBean.AreaBean> beanList = entity.getShielded().getArea();

            for(int i = 0; i < beanList.size(); ++i) {
                GamePadAllEntity.ShieldedBean.AreaBean bean = beanList.get(i);
                // Uses strict bounds, so a touch exactly on an area edge is not shielded. Null
                // entries in the list are skipped.
                if (bean != null && mappedX < (float)(bean.getLeft() + bean.getWidth()) && mappedX > (float)bean.getLeft() && mappedY < (float)(bean.getTop() + bean.getHeight()) && mappedY > (float)bean.getTop()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Called from StreamView.onMeasure with the fitted size, so packets use the stream's drawn
     * size instead of the whole display.
     */
    @Override
    public void setScreenSize(int width, int height){
        screenHeight = height;
        screenWidth = width;
    }

    @Override
    public void setTouchable(boolean touchable) {
        VIULogger.water(VIULogger.DEBUG, "MobileTouch", "setTouchable: " + touchable);
        this.touchable = touchable;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (config.inputLogEnabled) {
            logDebug("onTouchEvent: " + motionEvent.toString());
        }

        TouchTracker.track(view, motionEvent);
        // A shielded touch returns false, so that event is not consumed here and nothing is sent.
        if (isInShieldArea(view, motionEvent)) {
            VIULogger.water(VIULogger.DEBUG, "MobileTouch", "click in shield area , return");
            return false;
        } else {
            switch(motionEvent.getActionMasked()) {
                // ACTION_DOWN. Only this case and ACTION_UP notify the listener; extra pointers
                // never do.
                case 0:
                    byte[] packet = PacketCreator.createMotionEvent((byte)8, (byte)9, motionEvent, screenWidth,  screenHeight, true, motionEvent.getX(), motionEvent.getY(), 0);
                    PlayerControl.getInstance().getInputSender().sendData(packet);
                    if (listener != null) {
                        listener.onTouchPressed();
                    }

                    return true;
                case 1:
                    // ACTION_UP is the last pointer lifting, so pointer index 0 is the one
                    // reported.
                    packet = PacketCreator.createMotionEvent((byte)9, (byte)9, motionEvent, screenWidth,  screenHeight, true, motionEvent.getX(), motionEvent.getY(), motionEvent.getPointerId(0));
                    PlayerControl.getInstance().getInputSender().sendData(packet);
                    if (listener != null) {
                        listener.onTouchReleased();
                    }

                    return true;
                case 2:
                    // MOVE and CANCEL pass false with zero coordinates, leaving PacketCreator to
                    // read every pointer from the event itself.
                    packet = PacketCreator.createMotionEvent((byte)10, (byte)9, motionEvent, screenWidth, screenHeight, false, 0.0F, 0.0F, 0);
                    PlayerControl.getInstance().getInputSender().sendData(packet);
                    return true;
                case 3:
                    packet = PacketCreator.createMotionEvent((byte)11, (byte)9, motionEvent, screenWidth, screenHeight, false, 0.0F, 0.0F, 0);
                    PlayerControl.getInstance().getInputSender().sendData(packet);
                    return true;
                // ACTION_OUTSIDE and any other action are not consumed.
                case 4:
                default:
                    return false;
                case 5:
                    // For POINTER_DOWN and POINTER_UP, the action index picks the pointer that
                    // changed; getX() with no argument would give pointer 0.
                    packet = PacketCreator.createMotionEvent((byte)8, (byte)9, motionEvent, screenWidth, screenHeight, true, motionEvent.getX(motionEvent.getActionIndex()), motionEvent.getY(motionEvent.getActionIndex()), motionEvent.getPointerId(motionEvent.getActionIndex()));
                    PlayerControl.getInstance().getInputSender().sendData(packet);
                    return true;
                case 6:
                    packet = PacketCreator.createMotionEvent((byte)9, (byte)9, motionEvent, screenWidth, screenHeight, true, motionEvent.getX(motionEvent.getActionIndex()), motionEvent.getY(motionEvent.getActionIndex()), motionEvent.getPointerId(motionEvent.getActionIndex()));
                    PlayerControl.getInstance().getInputSender().sendData(packet);
                    return true;
            }
        }
    }

    public interface TouchStateListener {
        void onTouchReleased();

        void onTouchPressed();
    }
}
