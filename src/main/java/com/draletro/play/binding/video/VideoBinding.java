package com.draletro.play.binding.video;

/**
 * Marks the object that owns the video stream session the renderers feed.
 */
public interface VideoBinding {
}
