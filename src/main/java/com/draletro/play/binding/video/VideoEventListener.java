package com.draletro.play.binding.video;

public interface VideoEventListener {
    /**
     * First-frame milestones of a stream: received, rendered and stopped.
     */
    enum VideoEvent {
        FIRST_VIDEO_FRAME_RECEIVED, FIRST_VIDEO_FRAME_RENDERED, FIRST_VIDEO_FRAME_STOPPED
    }

    void onVideoEvent(VideoEvent event);
}
