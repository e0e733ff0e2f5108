// Stand-in for the camera capturer interface of the WebRTC-based media engine (org.webrtc): switch handler, events handler and the external orientation settings; not the real engine.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    class CameraExternalControl {
        public static int externalForcedlyFrameOrientationFrontCamera1 = -1;
        public static int externalForcedlyFrameOrientationBackCamera1 = -1;
        public static int externalForcedlyFrameOrientationFrontCamera2 = -1;
        public static int externalForcedlyFrameOrientationBackCamera2 = -1;
        public static boolean isFrontMirrorCamera1;
        public static boolean isBackMirrorCamera1;
        public static boolean isFrontMirrorCamera2;
        public static boolean isBackMirrorCamera2;
    }

    void startCaptureWithSpecifiedCamera(CameraSwitchHandler handler, int width, int height, int framerate, String cameraName);
}
