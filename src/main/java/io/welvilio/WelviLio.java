/*
 * Wraps a native router object and the process-wide native dependencies it needs. initDependencies
 * must run first: it creates the static thread checker, fills in default options and audio
 * devices, and hands every factory to native code. A constructor called before that returns
 * without creating anything. Once created, an instance registers itself in the static routers set,
 * and that membership gates its other methods. Each instance caches endpoints by id in
 * endpointMap, and dispose tears them down before destroying the native object.
 * releaseDependencies takes effect only after every instance has been disposed.
 */
package io.welvilio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import io.welvilio.audio.AudioDeviceModule;
import io.welvilio.audio.JavaAudioDeviceModule;
import io.welvilio.utils.SoUtils;
import io.welvilio.vr.WelviLioContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class WelviLio {

    /**
     * Both constants hold the same string, so SoUtils.loadAppropriateLibrary receives two
     * identical names.
     */
    private static final String SO_4K = "xrtc_router";
    private static final String SO_16K = "xrtc_router";
    private static String TAG = "WelviLio";
    /**
     * Acts as the "initialized" flag: null until initDependencies runs and null again after
     * releaseDependencies, and every gated method returns early while it is null.
     */
    protected static ThreadUtils.ThreadChecker threadChecker;
    /**
     * Read by getDependencies and reset to null by releaseDependencies.
     */
    private static Dependencies dependencies = null;
    /**
     * Set to true by dispose; startRecording and stopRecording check it before touching the native
     * handle.
     */
    private AtomicBoolean hasDestroy = new AtomicBoolean(false);
    /**
     * Handle from nativeCreate, passed to every per-instance native call; it stays 0 when the
     * constructor returns early.
     */
    private long nativeWelviLioImpl;
    /**
     * Holds the live instances. Membership is what newEndpoint, deleteEndpoint, dispose and the
     * recording calls check, and releaseDependencies refuses to run while it is non-empty.
     */
    private static CopyOnWriteArraySet<WelviLio> routers;
    /**
     * One Endpoint per id; the concurrent map lets getEndpoint read without the thread check the
     * mutating methods perform.
     */
    private ConcurrentHashMap<String, Endpoint> endpointMap = new ConcurrentHashMap<>();
    private WelviLioContext welviLioContext;

    static {
        // The native library has to be loaded before any native method of this class runs. It is
        // loaded through SoUtils only when VRtcContext.onLoadWelvilio() returns false.
        Boolean bFlag = VRtcContext.onLoadWelvilio();
        if (!bFlag) {
            SoUtils.loadAppropriateLibrary(SO_4K, SO_16K);
        }
        // Created after the library load so the set exists before any instance can register.
        routers = new CopyOnWriteArraySet<>();
    }

    public WelviLio() {
        // Without initDependencies the object is left unregistered with a zero handle, so every
        // gated method on it becomes a no-op.
        if (threadChecker == null) {
            return;
        }
        hasDestroy.set(false);
        threadChecker.checkIsOnValidThread();
        // The native object is created before the instance is added to routers, so registered
        // instances always carry a handle.
        nativeWelviLioImpl = nativeCreate();
        routers.add(this);
        welviLioContext = new WelviLioContext();
        welviLioContext.onCreate();
    }

    public static Dependencies getDependencies() {
        // Dependencies has a private constructor, so this is the way callers get an empty one to
        // configure. While the static field is null, each call returns a fresh object.
        if (dependencies == null) {
            return new Dependencies();
        }
        return dependencies;
    }

    /**
     * Only the first call takes effect until releaseDependencies clears threadChecker. The
     * parameter shares the static field's name, so the assignments below change only the passed
     * object.
     */
    public static void initDependencies(Dependencies dependencies) {
        if (threadChecker != null) {
            return;
        }
        // Detaching and then checking right away ties the checker to the thread calling this
        // method. Later calls in this class check against the same checker.
        threadChecker = new ThreadUtils.ThreadChecker();
        threadChecker.detachThread();
        threadChecker.checkIsOnValidThread();

        // Null arguments make createVoiceCallAudioDevice fall back to the class's logging
        // callbacks.
        if (dependencies.audioDeviceModule == null) {
            dependencies.audioDeviceModule =
                    WelviLio.createVoiceCallAudioDevice(dependencies.context, null, null);
        }
        if (dependencies.options == null) {
            dependencies.setOptions(new WelviLio.Options());
        }
        // When cellular is preferred, Wi-Fi adapters are ignored
        if (VRtcContext.getNetworkPriority() == RtcNetworkPriority.CELLULAR) {
            // Mask bits come from Options, so cellular priority gives 1 << 1 = 2. The else branch
            // stores ADAPTER_TYPE_UNKNOWN, which is 0 and sets no bit.
            dependencies.options.setNetworkIgnoreMask(Options.ADAPTER_TYPE_WIFI);
        }
        else {
            dependencies.options.setNetworkIgnoreMask(WelviLio.Options.ADAPTER_TYPE_UNKNOWN);
        }
        /* 创建 dependencies */
        ContextUtils.initialize(dependencies.context);
        // Optional factories left null are passed as 0, while the audio encoder and decoder
        // factories default to the builtin ones and their setters reject null. audioDeviceModule
        // is non-null here because of the default chosen above.
        nativeCreateDependencies(dependencies.context, dependencies.fieldTrials,
                dependencies.options,
                dependencies.audioDeviceModule.getNativeAudioDeviceModulePointer(),
                dependencies.audioEncoderFactoryFactory.createNativeAudioEncoderFactory(),
                dependencies.audioDecoderFactoryFactory.createNativeAudioDecoderFactory(),
                dependencies.videoEncoderFactory, dependencies.videoDecoderFactory,
                dependencies.audioProcessingFactory == null
                        ? 0
                        : dependencies.audioProcessingFactory.createNative(),
                dependencies.fecControllerFactoryFactory == null
                        ? 0
                        : dependencies.fecControllerFactoryFactory.createNative(),
                dependencies.networkControllerFactoryFactory == null
                        ? 0
                        : dependencies.networkControllerFactoryFactory.createNativeNetworkControllerFactory(),
                dependencies.networkStatePredictorFactoryFactory == null
                        ? 0
                        : dependencies.networkStatePredictorFactoryFactory
                                .createNativeNetworkStatePredictorFactory(),
                dependencies.neteqFactoryFactory == null
                        ? 0
                        : dependencies.neteqFactoryFactory.createNativeNetEqFactory());
        // Logs the mask actually passed to native code, after the network-priority override.
        VRtcContext.logWrite("rtclog01", 9, "WelviLio initDependencies NetworkIgnoreMask: " + dependencies.options.getNetworkIgnoreMask());
    }

    /**
     * A no-op when dependencies were never initialized or any instance is still registered. After
     * it completes, initDependencies can run again because threadChecker is null.
     */
    public static void releaseDependencies() {
        if (threadChecker == null) {
            return;
        }
        threadChecker.checkIsOnValidThread();
        if (!routers.isEmpty()) {
            return;
        }
        // The native side is destroyed before the checker is cleared, so a failed thread check
        // aborts before any state is reset.
        nativeDestroyDependencies();
        threadChecker.detachThread();
        threadChecker = null;
        dependencies = null;
        VRtcContext.logWrite("rtclog01", 9, "WelviLio releaseDependencies");
    }

    /**
     * Returns null when dependencies are not initialized or this instance is not registered,
     * either because it was disposed or because its constructor returned early. A repeated id
     * returns the cached endpoint, and the observer passed with the repeat is not used.
     */
    public Endpoint newEndpoint(String endpointId, EndpointObserver observer) {
        if (threadChecker == null || !routers.contains(this)) {
            return null;
        }
        threadChecker.checkIsOnValidThread();
        // ConcurrentHashMap rejects null keys, so a null endpointId throws NullPointerException
        // here.
        if (!endpointMap.containsKey(endpointId)) {
            Endpoint endpoint = nativeNewEndpoit(nativeWelviLioImpl, endpointId, observer);
            endpointMap.put(endpointId, endpoint);
        }
        return endpointMap.get(endpointId);
    }

    /**
     * No thread or registration check, so this can run from any thread and after dispose, when the
     * map is already empty.
     */
    public Endpoint getEndpoint(String id) {
        // With an empty map, a null id returns null without reaching containsKey. With a non-empty
        // map, the same null id makes containsKey throw NullPointerException.
        if (endpointMap.isEmpty() != true && endpointMap.containsKey(id)) {
            return endpointMap.get(id);
        }
        return null;
    }

    /**
     * An unknown id returns without any native call. Otherwise the Java endpoint is hung up before
     * its native counterpart is deleted.
     */
    public void deleteEndpoint(String endpointId) {
        if (threadChecker == null || !routers.contains(this)) {
            return;
        }
        threadChecker.checkIsOnValidThread();
        if (!endpointMap.containsKey(endpointId)) {
            return;
        }
        Endpoint endpoint = endpointMap.remove(endpointId);
        if (endpoint != null) {
            endpoint.hangup();
        }
        nativeDeleteEndpoit(nativeWelviLioImpl, endpointId);
    }

    /**
     * Called only from dispose, before nativeDestroy, because each nativeDeleteEndpoit still needs
     * a live handle.
     */
    private void deleteEndpoints() {
        if (threadChecker == null) {
            return;
        }
        threadChecker.checkIsOnValidThread();
        // ConcurrentHashMap iterators are weakly consistent, so removing entries during this loop
        // does not throw ConcurrentModificationException.
        for (Map.Entry<String, Endpoint> entry : endpointMap.entrySet()) {
            Endpoint endpoint = endpointMap.remove(entry.getKey());
            if (endpoint != null) {
                endpoint.hangup();
            }
            // Deletes by the endpoint's own id rather than the map key.
            nativeDeleteEndpoit(nativeWelviLioImpl, endpoint.getId());
        }
    }

    /**
     * Default record-error handler used when a caller passes null to either audio-device factory;
     * it only logs.
     */
    static JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback =
            new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                @Override
                public void onWebRtcAudioRecordInitError(String errorMessage) {
                    Logging.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                }

                @Override
                public void onWebRtcAudioRecordStartError(
                        JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                    Logging.e(
                            TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                }

                @Override
                public void onWebRtcAudioRecordError(String errorMessage) {
                    Logging.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                }
            };

    /**
     * Track errors always go to this handler; neither factory lets a caller replace it.
     */
    static JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback =
            new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                @Override
                public void onWebRtcAudioTrackInitError(String errorMessage) {
                    Logging.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                }

                @Override
                public void onWebRtcAudioTrackStartError(
                        JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                    Logging.e(
                            TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                }

                @Override
                public void onWebRtcAudioTrackError(String errorMessage) {
                    Logging.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                }
            };

    /**
     * Default record start/stop handler, used only when the caller's stateCallback is null.
     */
    static JavaAudioDeviceModule.AudioRecordStateCallback audioRecordStateCallback =
            new JavaAudioDeviceModule.AudioRecordStateCallback() {
                @Override
                public void onWebRtcAudioRecordStart() {
                    Logging.d(TAG, "Audio recording starts");
                }

                @Override
                public void onWebRtcAudioRecordStop() {
                    Logging.d(TAG, "Audio recording stops");
                }
            };

    /**
     * Playout start/stop handler installed on every module built here.
     */
    static JavaAudioDeviceModule.AudioTrackStateCallback audioTrackStateCallback =
            new JavaAudioDeviceModule.AudioTrackStateCallback() {
                @Override
                public void onWebRtcAudioTrackStart() {
                    Logging.d(TAG, "Audio playout starts");
                }

                @Override
                public void onWebRtcAudioTrackStop() {
                    Logging.d(TAG, "Audio playout stops");
                }
            };

    /**
     * Joins three fixed ints with dots, giving "1.0.1".
     */
    public static String version() {
        int major = 1;
        int minor = 0;
        int patch = 1;
        return "" + major + "." + minor + "." + patch;
    }

    /**
     * The long parameters carry native pointers. initDependencies passes 0 for each optional
     * factory that was not set.
     */
    private static native void nativeCreateDependencies(Context context,
            String fieldTrials, Options options, long audioDeviceModule,
            long audioEncoderFactory, long audioDecoderFactory, VideoEncoderFactory encoderFactory,
            VideoDecoderFactory decoderFactory, long audioProcessingFactory,
            long fecControllerFactoryFactory, long networkControllerFactoryFactory,
            long networkStatePredictorFactoryFactory, long neteqFactory);

    private static native void nativeDestroyDependencies();

    private static native long nativeCreate();

    /**
     * The Endpoint object is built on the native side and cached by newEndpoint.
     */
    private static native Endpoint nativeNewEndpoit(long nativeRouterImpl, String id, EndpointObserver observer);

    private static native void nativeDeleteEndpoit(long nativeRouterImpl, String id);

    private static native void nativeDestroy(long nativeRouterImpl);

    private static native void nativeStartRecording(long nativeRouterImpl);

    private static native void nativeStopRecording(long nativeRouterImpl);

    /**
     * Builds a low-latency module on STREAM_VOICE_CALL with hardware echo cancelling and noise
     * suppression turned off. The samples-ready callback ignores its data. Null callback arguments
     * are replaced with the class defaults.
     */
    public static AudioDeviceModule createVoiceCallAudioDevice(Context appContext,
            JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback,
            JavaAudioDeviceModule.AudioRecordStateCallback stateCallback) {

        AudioDeviceModule audioDeviceModule =
                JavaAudioDeviceModule.builder(appContext)
                        .setSamplesReadyCallback(new JavaAudioDeviceModule.SamplesReadyCallback() {
                            @Override
                            public void onWebRtcAudioRecordSamplesReady(
                                    JavaAudioDeviceModule.AudioSamples audioSamples) {}
                        })
                        .setUseLowLatency(true)
                        .setStreamType(AudioManager.STREAM_VOICE_CALL)
                        .setUseHardwareAcousticEchoCanceler(false)
                        .setUseHardwareNoiseSuppressor(false)
                        .setAudioRecordErrorCallback(
                                errorCallback == null ? audioRecordErrorCallback : errorCallback)
                        .setAudioTrackErrorCallback(audioTrackErrorCallback)
                        .setAudioRecordStateCallback(
                                stateCallback == null ? audioRecordStateCallback : stateCallback)
                        .setAudioTrackStateCallback(audioTrackStateCallback)
                        .createAudioDeviceModule();
        return audioDeviceModule;
    }

    /**
     * Same as the voice-call module but with stereo output on STREAM_MUSIC. The media
     * AudioAttributes are built only on API 21 and above, and on older releases null is passed to
     * setAudioAttributes.
     */
    public static AudioDeviceModule createMediaStreamAudioDevice(Context appContext,
            JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback,
            JavaAudioDeviceModule.AudioRecordStateCallback stateCallback) {
        AudioAttributes audioAttributes = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setFlags(AudioAttributes.FLAG_LOW_LATENCY)
                    .build();
        }
        AudioDeviceModule audioDeviceModule =
                JavaAudioDeviceModule.builder(appContext)
                        .setSamplesReadyCallback(new JavaAudioDeviceModule.SamplesReadyCallback() {
                            @Override
                            public void onWebRtcAudioRecordSamplesReady(
                                    JavaAudioDeviceModule.AudioSamples audioSamples) {}
                        })
                        .setUseLowLatency(true)
                        .setUseStereoOutput(true)
                        .setAudioAttributes(audioAttributes)
                        .setStreamType(AudioManager.STREAM_MUSIC)
                        .setUseHardwareAcousticEchoCanceler(false)
                        .setUseHardwareNoiseSuppressor(false)
                        .setAudioRecordErrorCallback(
                                errorCallback == null ? audioRecordErrorCallback : errorCallback)
                        .setAudioTrackErrorCallback(audioTrackErrorCallback)
                        .setAudioRecordStateCallback(
                                stateCallback == null ? audioRecordStateCallback : stateCallback)
                        .setAudioTrackStateCallback(audioTrackStateCallback)
                        .createAudioDeviceModule();
        return audioDeviceModule;
    }

    /**
     * Order matters. The context is disposed first, then endpoints are deleted while the native
     * handle is still valid, then the flag is set and the native object destroyed. Removing the
     * instance from routers last turns a second dispose, and the other gated methods, into no-ops.
     */
    public void dispose() {
        if (threadChecker == null || !routers.contains(this)) {
            return;
        }
        threadChecker.checkIsOnValidThread();
        if (welviLioContext != null) {
            welviLioContext.onDispose();
            welviLioContext = null;
        }
        deleteEndpoints();
        hasDestroy.set(true);
        nativeDestroy(nativeWelviLioImpl);
        routers.remove(this);
    }

    /**
     * Unlike the other gated methods, this does not run the thread check. After dispose, both the
     * routers check and hasDestroy make it a no-op.
     */
    public void startRecording() {
        if (threadChecker == null || !routers.contains(this)) {
            return;
        }
        if (hasDestroy.get()) {
            return;
        }
        nativeStartRecording(nativeWelviLioImpl);
    }

    /**
     * Mirrors startRecording: no thread check, and nothing happens once the instance is disposed.
     */
    public void stopRecording() {
        if (threadChecker == null || !routers.contains(this)) {
            return;
        }
        if (hasDestroy.get()) {
            return;
        }
        nativeStopRecording(nativeWelviLioImpl);
    }

    /**
     * Adapter types are single bits combined with OR into networkIgnoreMask; for example WIFI |
     * VPN = 2 | 8 = 10. ADAPTER_TYPE_UNKNOWN is 0, meaning no bit is set.
     */
    public static class Options {
        static final int ADAPTER_TYPE_UNKNOWN = 0;
        static final int ADAPTER_TYPE_ETHERNET = 1 << 0;
        static final int ADAPTER_TYPE_WIFI = 1 << 1;
        static final int ADAPTER_TYPE_CELLULAR = 1 << 2;
        static final int ADAPTER_TYPE_VPN = 1 << 3;
        static final int ADAPTER_TYPE_LOOPBACK = 1 << 4;
        static final int ADAPTER_TYPE_ANY = 1 << 5;

        public boolean disableEncryption;
        public boolean disableNetworkMonitor;

        /**
         * initDependencies overwrites this field, so any value a caller sets before then is
         * replaced.
         */
        public int networkIgnoreMask;

        int getNetworkIgnoreMask() {
            return networkIgnoreMask;
        }
        Options setNetworkIgnoreMask(int mask) {
            networkIgnoreMask = mask;
            return this;
        }

        boolean getDisableEncryption() {
            return disableEncryption;
        }

        boolean getDisableNetworkMonitor() {
            return disableNetworkMonitor;
        }
    }

    /**
     * Builder-style holder for everything initDependencies passes to native code. Setters return
     * this for chaining. Audio encoder and decoder factories default to the builtin ones, and
     * every other factory defaults to null.
     */
    public static class Dependencies {
        private Context context;
        private String fieldTrials;
        private Options options;

        private AudioDeviceModule audioDeviceModule;

        private AudioEncoderFactoryFactory audioEncoderFactoryFactory =
                new BuiltinAudioEncoderFactoryFactory();
        private AudioDecoderFactoryFactory audioDecoderFactoryFactory =
                new BuiltinAudioDecoderFactoryFactory();
        private VideoEncoderFactory videoEncoderFactory;
        private VideoDecoderFactory videoDecoderFactory;
        private AudioProcessingFactory audioProcessingFactory;
        private FecControllerFactoryFactoryInterface fecControllerFactoryFactory;
        private NetworkControllerFactoryFactory networkControllerFactoryFactory;
        private NetworkStatePredictorFactoryFactory networkStatePredictorFactoryFactory;
        private NetEqFactoryFactory neteqFactoryFactory;

        private Dependencies() {}

        public VideoEncoderFactory videoEncoderFactory() {
            return this.videoEncoderFactory;
        }

        public VideoDecoderFactory videoDecoderFactory() {
            return this.videoDecoderFactory;
        }

        public Dependencies setFieldTrials(String fieldTrials) {
            this.fieldTrials = fieldTrials;
            return this;
        }

        public Dependencies setOptions(Options options) {
            this.options = options;
            return this;
        }

        /**
         * These three logging methods change global Logging state right away and store nothing in
         * this object.
         */
        public Dependencies enableLoggingSeverity(Logging.Severity severity) {
            Logging.enableLogToDebugOutput(severity);
            return this;
        }

        public Dependencies enableLogThreads() {
            Logging.enableLogThreads();
            return this;
        }

        public Dependencies enableLogTimeStamps() {
            Logging.enableLogTimeStamps();
            return this;
        }

        public Dependencies setContext(Context context) {
            this.context = context;
            return this;
        }

        public Dependencies setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        /**
         * Rejects null with IllegalArgumentException, which keeps the default builtin factory in
         * place.
         */
        public Dependencies setAudioEncoderFactoryFactory(
                AudioEncoderFactoryFactory audioEncoderFactoryFactory) {
            if (audioEncoderFactoryFactory == null) {
                throw new IllegalArgumentException("Builder does not accept a null AudioEncoderFactoryFactory.");
            }
            this.audioEncoderFactoryFactory = audioEncoderFactoryFactory;
            return this;
        }

        public Dependencies setAudioDecoderFactoryFactory(
                AudioDecoderFactoryFactory audioDecoderFactoryFactory) {
            if (audioDecoderFactoryFactory == null) {
                throw new IllegalArgumentException("Builder does not accept a null AudioDecoderFactoryFactory.");
            }
            this.audioDecoderFactoryFactory = audioDecoderFactoryFactory;
            return this;
        }

        public Dependencies setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            this.videoEncoderFactory = videoEncoderFactory;
            return this;
        }

        public Dependencies setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            this.videoDecoderFactory = videoDecoderFactory;
            return this;
        }

        /**
         * Rejects null with NullPointerException, unlike the audio codec setters. A processing
         * factory that is never set stays null and is passed to native code as 0.
         */
        public Dependencies setAudioProcessingFactory(AudioProcessingFactory audioProcessingFactory) {
            if (audioProcessingFactory == null) {
                throw new NullPointerException(
                        "RouterEngine builder does not accept a null AudioProcessingFactory.");
            }
            this.audioProcessingFactory = audioProcessingFactory;
            return this;
        }

        /**
         * Null is accepted here and by the following setters, and each null factory is passed to
         * native code as 0.
         */
        public Dependencies setFecControllerFactoryFactoryInterface(FecControllerFactoryFactoryInterface fecControllerFactoryFactory) {
            this.fecControllerFactoryFactory = fecControllerFactoryFactory;
            return this;
        }

        public Dependencies setNetworkControllerFactoryFactory(NetworkControllerFactoryFactory networkControllerFactoryFactory) {
            this.networkControllerFactoryFactory = networkControllerFactoryFactory;
            return this;
        }

        public Dependencies setNetworkStatePredictorFactoryFactory(
                NetworkStatePredictorFactoryFactory networkStatePredictorFactoryFactory) {
            this.networkStatePredictorFactoryFactory = networkStatePredictorFactoryFactory;
            return this;
        }

        public Dependencies setNetEqFactoryFactory(NetEqFactoryFactory neteqFactoryFactory) {
            this.neteqFactoryFactory = neteqFactoryFactory;
            return this;
        }
    }
}
