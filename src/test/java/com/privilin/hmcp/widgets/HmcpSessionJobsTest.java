package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.gameSDKHm.HmGameSDKActivity;
import com.galmenia.MVPX.dialog.CommonDialog;
import com.galmenia.MVPX.net.TokenInterceptor;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.InternalJoinBattle;
import com.privilin.hmcp.beans.JoinBattle;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.StreamType;
import com.privilin.hmcp.listeners.AudioRecordSourceCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.DownloadCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnRequestAliveListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.rtmp.widgets.RtmpModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.privilin.HmRtcGlobalConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.backend.AppBackend;
import standin.hmcp.HmcpServers;

/**
 * The session's own jobs on the HmcpVideoView of the app's game page (HmGameSDKActivity, an hmy game
 * started as the app starts it) against the SDK's server stand-in: keep-alive, living and pin code
 * answers on the access socket, a picture up to the instance and back, and a switch to an rtmp stream,
 * whose instance gets touch and the D-pad mouse as input text.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpSessionJobsTest {
    private static AppBackend backend;
    private static HmcpServers servers;
    private HmGameSDKActivity activity;
    private HmcpVideoView view;
    private final List<String> heard = new ArrayList<>();

    /** Up before the application starts, so its own init of the SDK finds the SaaS. */
    @BeforeClass
    public static void startServers() throws Exception {
        backend = new AppBackend(AppBackend.DEFAULT_PORT);
        backend.start();
        servers = new HmcpServers();
        servers.start();
        // settings other tests of this JVM change
        HmcpManager.getInstance().setHmcpSaasAuthUrl(System.getProperty("hmcp.saas.url"));
        Constants.USE_AES_ENCRYPT = true;
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the splash's device login; the application has started the SDK's init
        TokenInterceptor.refreshToken();
        run(() -> HmcpManager.INIT_SUCCESS);
        // "幻境探险", an hmy game of the backend stand-in
        activity = Robolectric.buildActivity(HmGameSDKActivity.class, new Intent(app, HmGameSDKActivity.class).putExtra("gameId", "4")).setup().get();
        view = activity.findViewById(R.id.hmcpVideoView);
        run(() -> activity.findViewById(R.id.fl_game).getVisibility() == View.VISIBLE);
        // the game page switches to the best resolution (213) and the access socket reopens: wait
        // until the stand-in hears nothing new for two seconds with the access socket open
        int[] size = {-1};
        long[] since = {0};
        run(() -> {
            if (servers.record().size() != size[0]) {
                size[0] = servers.record().size();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 2000 && view.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS);
        });
    }

    @After
    public void tearDown() {
        activity.finish();
        HmcpManager.INIT_SUCCESS = false;
    }

    /** Real time and the looper clock run together until the condition holds. */
    private void run(BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 600 && !until.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("heard " + heard + "\ntoast " + ShadowToast.getTextOfLatestToast() + "\nstand-in " + servers.record(), until.getAsBoolean());
    }

    private boolean recorded(String prefix) {
        for (String line : servers.record()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private boolean recordedWith(String part) {
        return servers.record().stream().anyMatch(line -> line.contains(part));
    }

    /** The app's player listener, and what the session tells it of its token and connection heard too. */
    private void hearPlayer(Runnable onUpdateCToken) {
        HmcpPlayerListener app = view.getHmcpPlayerListener();
        view.setHmcpPlayerListener((HmcpPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HmcpPlayerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onUpdateCToken")) {
                        heard("update cToken");
                        onUpdateCToken.run();
                    } else if (method.getName().startsWith("onAccProxy") || method.getName().startsWith("onSwitchConnection")) {
                        heard(method.getName() + " " + Arrays.toString(args));
                    }
                    return method.invoke(app, args);
                }));
    }

    private void heard(String what) {
        System.out.println("[listener] " + what);
        heard.add(what);
    }

    @Test
    public void keepAliveLivingPinCodeAndControlAnswersReachTheirListeners() throws Exception {
        view.requestKeepAlive(1, new OnRequestAliveListener() {
            public void onKeepAliveTimeUp() {
                heard("keep-alive time up");
            }

            public void onRequestAliveResult(boolean success, String msg) {
                heard("keep-alive " + success);
            }

            public void onRequestAliveResult(boolean success, Object msg) {
            }

            public void onStopAliveResult(boolean success, String msg) {
            }

            public void onStopAliveResult(boolean success, Object msg) {
            }
        });
        run(() -> heard.contains("keep-alive time up"));
        assertTrue(heard.contains("keep-alive true"));

        OnLivingListener living = new OnLivingListener() {
            public void startLiving(boolean success, Object msg) {
                heard("living started " + success);
            }

            public void stopLiving(boolean success, Object msg) {
                heard("living stopped " + success);
            }
        };
        view.startLiving("{}", "{}", living);
        run(() -> heard.contains("living started true"));
        view.stopLiving("{}", living);
        run(() -> heard.contains("living stopped true"));

        OnContronListener control = new OnContronListener() {
            public void contronLost() {
            }

            public void contronResult(boolean success, String msg) {
                heard("control " + success);
            }

            public void contronResult(boolean success, Object msg) {
            }

            public void pinCodeResult(boolean success, String pinCode, String msg) {
                heard("pin code " + success + " " + pinCode);
            }
        };
        view.getPinCode(control);
        run(() -> heard.stream().anyMatch(h -> h.matches("pin code true \\d{6}")));

        // control of the game is taken over (221) and its access socket opened
        Control takeOver = new Control();
        takeOver.appName = "com.standin.game4";
        takeOver.userId = "10001";
        view.controlPlay(takeOver, control);
        run(() -> heard.contains("control true"));
        assertTrue(recorded("saas 221 control appName=com.standin.game4"));
    }

    @Test
    public void aForcedControlRequestAsksTheServiceToForce() throws Exception {
        Control takeOver = new Control();
        takeOver.appName = "com.standin.game4";
        takeOver.userId = "10001";
        takeOver.isForceAction = true;
        view.controlPlay(takeOver, null);
        run(() -> recordedWith("isForce=true"));
    }

    @Test
    public void pictureGoesUpToTheInstanceAndComesBack() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File picture = new File(dir, "shot.png");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 48; i++) {
            image.setRGB(i % 64, i / 64, i * 7919);
        }
        ImageIO.write(image, "png", picture);
        CloudFile up = new CloudFile();
        up.setName("shot.png");
        up.setPath(dir.getPath() + "/");
        up.setFileType("image");
        CloudOperationListener listener = new CloudOperationListener() {
            public void onError(CloudOperation operation, String detail) {
                heard(operation + " error " + detail);
            }

            public void onFinish(CloudOperation operation) {
            }

            public void onSuccess(CloudOperation operation, CloudFile file) {
                heard(operation + " " + file.getName());
            }
        };
        view.upload(up, listener);
        run(() -> heard.contains("UPLOAD shot.png"));
        // the pictures among the instance's files
        assertTrue(view.requestRemoteImageList(0, 10, new OnCloudImageListListener() {
            public void onCloudImageList(List<CloudFile> images) {
                heard("images " + images.size() + " " + images.get(0).getName());
            }

            public void onCloudImageListFail(int errorCode, String errorMsg) {
                heard("images failed " + errorCode);
            }
        }));
        run(() -> heard.contains("images 1 shot.png"));

        List<CloudFile> listed = new ArrayList<>();
        view.queryCloudFile(new QueryCallback() {
            public void onQuery(List<CloudFile> files) {
                listed.addAll(files);
                heard("listed " + files);
            }

            public void onQueryFail(int code, String msg) {
                heard("query failed " + code + " " + msg);
            }
        });
        run(() -> !listed.isEmpty());
        CloudFile down = listed.get(0);
        File back = new File(dir, "back.png");
        down.setPath(back.getPath());
        view.download(down, listener);
        run(() -> heard.contains("DOWNLOAD shot.png"));
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(back.toPath())));
        assertTrue(recorded("file GET /sdcard/Pictures/shot.png from byte 0"));

        // the download task: the instance is kept alive (226, op 41) while the file comes down
        // a TV's mounted storage with 1 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 18, 1 << 18, 1 << 18);
        down.setPath(new File(dir, "task").getPath());
        view.download(listed, DownloadMode.NORMAL, new DownloadCallback() {
            public void onStart(DownloadMode mode) {
            }

            public void onDownloading() {
            }

            public void onDownload(CloudFile file) {
            }

            public void onProgress(CloudFile file, long totalSize, long downloadedSize) {
            }

            public void onDownloaded(CloudFile file) {
                heard("task downloaded " + file.getName());
            }

            public void onDownloadFail(CloudFile file, int errorCode, String message) {
                heard("task failed " + errorCode + " " + message);
            }

            public void onFinish(DownloadMode mode) {
                heard("task finished");
            }

            public void onFail(DownloadMode mode, int errorCode, String message) {
                heard("task failed " + errorCode + " " + message);
            }
        });
        run(() -> heard.contains("task finished"));
        assertTrue(heard.contains("task downloaded shot.png"));
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(dir, "task/shot.png").toPath())));
    }

    @Test
    public void streamSwitchesToRtmp() throws Exception {
        view.setStreamTypeChangeListener(type -> heard("stream type now " + type));
        view.switchStreamType(StreamType.RTMP, (success, msg) -> heard("switched " + success));
        run(() -> recorded("rtmp play rtmp://"));
        assertTrue(heard.contains("switched true"));
        assertTrue(view.getStreamModel() instanceof RtmpModel);
        // the rtmp player draws into a render view of its own
        assertTrue(view.getStreamModel().getRenderView() != null);

        // it has no data channel: a tap in the middle and the D-pad mouse (SELECT held) moving right
        // and clicking go as text on the input websocket
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
        run(() -> recorded("input text: mouse:1:0.5000,0.5000") && recorded("input text: mouse:2:0.5000,0.5000"));
        int mark = servers.record().size();
        view.switchInputMode();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        run(() -> servers.record().stream().skip(mark).anyMatch(line -> line.startsWith("input text: mouse:3:0."))
                && servers.record().stream().skip(mark).anyMatch(line -> line.startsWith("input text: mouse:2:0.")));
    }

    @Test
    public void tokenRenewalHighBitrateRelaunchAndGameUidReachTheService() throws Exception {
        // a cToken with a time stamp, as play(bundle) keeps one from c_token_time_stamp: the host
        // renews it before the stream is asked for again
        view.mTokenTimeStampModel.updateTimeStamp(1700000000L);
        hearPlayer(() -> view.post(() -> heard("renewed " + view.updateCTokenTimeStamp("renewed-token", 1700000100L))));
        view.enableHighBitrate(true, (success, msg) -> heard("high bitrate " + success));
        run(() -> recordedWith("enlargeBitRate=true"));
        assertTrue(heard.contains("high bitrate true"));
        assertTrue(heard.contains("renewed true"));
        assertTrue(recordedWith("cTokenTimeStamp=1700000100 enlargeBitRate=true"));
        run(() -> view.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS));

        view.relaunchGame((success, msg) -> heard("relaunched " + success));
        run(() -> heard.contains("relaunched true"));

        Bundle uid = new Bundle();
        uid.putString("gameUid", "player-42");
        view.updateGameUID(uid, (success, msg) -> heard("game uid " + success));
        run(() -> recorded("access got op 10 {\"gameUid\":\"player-42\"}"));
        assertTrue(heard.contains("game uid true"));
    }

    @Test
    public void joiningABattlePlaysOnItsInstanceAndGivesItsQrCode() throws Exception {
        String cid = view.getCid();
        assertNull(view.getQRCodeData());
        InternalJoinBattle join = new InternalJoinBattle();
        join.joinBattle = new JoinBattle();
        join.joinBattle.cid = cid;
        join.joinBattle.gamePad = 2;
        view.joinBattle(join, (success, msg) -> heard("joined " + success));
        run(() -> heard.contains("joined true"));
        assertTrue(recorded("saas 311 join battle battleCid=" + cid + " gamePad=2"));
        JoinBattle code = com.alibaba.fastjson.JSON.parseObject(view.getQRCodeData(), JoinBattle.class);
        assertEquals(cid, code.cid);
        assertEquals(2, code.gamePad);
    }

    @Test
    public void connectionGoesThroughTheAccelerationProxyAndPrefersCellular() throws Exception {
        hearPlayer(() -> {
        });
        // the service's switch for the acceleration proxy
        Constants.CONFIG_ACC_CONNECT_ENABLE = true;
        try {
            view.connectAccProxy(HmcpServers.HOST, HmcpServers.ACC_PROXY_PORT, "acc-user", "acc-pass");
            run(() -> heard.contains("onAccProxyConnectStateChange [1]"));
            assertTrue(recorded("acc proxy CONNECT " + HmcpServers.HOST + ":" + HmcpServers.PEER_PORT + " user=acc-user"));
        } finally {
            Constants.CONFIG_ACC_CONNECT_ENABLE = false;
        }
        view.switchMobileNetworkTransport(true);
        run(() -> heard.contains("onSwitchConnectionCallback [0, 1]"));
    }

    @Test
    public void secondResolutionSwitchStartsTheStreamAgain() throws Exception {
        // the game page made the first switch; a second one reopens the instance's sockets too
        int mark = servers.record().size();
        view.onSwitchResolution(0, HmcpManager.getInstance().getResolutionDatas().get(0), 0);
        run(() -> servers.record().stream().skip(mark).anyMatch(line -> line.startsWith("input open"))
                && servers.record().stream().skip(mark).anyMatch(line -> line.startsWith("screen open")));
    }

    @Test
    public void pausedStreamStartsAgainAndItsFiguresAndPicturesAreRead() throws Exception {
        int mark = servers.record().size();
        view.pauseGame();
        assertFalse(view.getStreamModel().isPlaying());
        assertTrue(view.startStreaming());
        assertFalse(view.startStreaming());
        // the stream's connection is made again
        run(() -> servers.record().stream().skip(mark).anyMatch(line -> line.startsWith("peer connected")));
        assertEquals(3, view.getNetText().size());

        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        picture.setPixel(0, 0, Color.WHITE);
        assertEquals(1, view.checkBitmap(picture, 0.9f));
        assertEquals(0, view.checkBitmap(picture, 1f));
    }

    @Test
    public void audioTheAppHandsInReachesTheStreamWhileRecording() throws Exception {
        // the service's switch for sending audio; the app is the record source from the next stream on
        HmRtcGlobalConfig.rtc_upload_audio_on = true;
        view.setAudioRecordCallback(new AudioRecordSourceCallback() {
        });
        try {
            int mark = servers.record().size();
            view.pauseGame();
            assertTrue(view.startStreaming());
            run(() -> servers.record().stream().skip(mark).anyMatch(line -> line.startsWith("peer connected")));
            // 10 ms of 48 kHz mono samples of 1000
            byte[] chunk = new byte[960];
            for (int i = 0; i < chunk.length; i += 2) {
                chunk[i] = (byte) 0xe8;
                chunk[i + 1] = 0x03;
            }
            view.startRecord();
            run(() -> {
                view.sendAudioData(chunk);
                return recorded("peer audio 960 bytes, peak 1000");
            });
        } finally {
            HmRtcGlobalConfig.rtc_upload_audio_on = false;
            view.setAudioRecordCallback(null);
        }
    }

    @Test
    public void escapeFocusesTheExitButtonWhoseDialogLeavesTheGame() throws Exception {
        // Esc moves focus from the game to the page's buttons, Enter presses 退出, the dialog's 立即退出 leaves
        for (int key : new int[]{KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_ENTER}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialog) f.getView().findViewById(R.id.btn_left).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheKeyboardItsButtonOpened() {
        InputMethodManager ime = activity.getSystemService(InputMethodManager.class);
        activity.findViewById(R.id.ll_keyboard).performClick();
        assertTrue(shadowOf(ime).isSoftInputVisible());
        activity.onBackPressed();
        assertFalse(shadowOf(ime).isSoftInputVisible());
    }
}
