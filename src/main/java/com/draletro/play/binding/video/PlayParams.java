package com.draletro.play.binding.video;

/**
 * Stream parameters handed to the decoder at prepare time; none are passed today.
 */
public class PlayParams {
}
