package io.welvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class DirectVideoDecoderTest {

    /** A frame that comes without its timing is still decoded and handed on. */
    @Test
    public void frameWithoutTimingIsDelivered() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.tv.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        Surface surface = new Surface(new SurfaceTexture(0));
        VRtcContext.setTargetSurface(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        });
        VRtcContext.setForeground(true);
        VideoDecoder decoder = new HardwareVideoDecoderFactory(null)
                .createRenderDecoder(new VideoCodecInfo(VideoCodecMimeType.H264.name(), null));
        CountDownLatch decoded = new CountDownLatch(1);
        try {
            decoder.initDecode(new VideoDecoderSettings(1, 64, 64, false), (frame, decodeTimeMs, qp, isSlice) -> decoded.countDown());

            decoder.decode(new EncodedImage(ByteBuffer.allocateDirect(64), 64, 64, System.nanoTime(),
                    EncodedImage.FrameType.VideoFrameKey, 0, null), null);

            assertTrue(decoded.await(5, TimeUnit.SECONDS));
        } finally {
            decoder.release();
            VRtcContext.setTargetSurface(null);
        }
    }

    /** The API 23 decoder configures and starts the codec it creates. */
    @Test
    public void api23DecoderStartsItsCodec() {
        AndroidVideoDecoder23 decoder = new AndroidVideoDecoder23(new MediaCodecWrapperFactoryImpl(), "c2.tv.avc.decoder",
                VideoCodecMimeType.H264, MediaCodecUtils.DECODER_COLOR_FORMATS[0], null);
        try {
            assertEquals(VideoCodecStatus.OK, decoder.initDecode(new VideoDecoderSettings(1, 64, 64, false),
                    (frame, decodeTimeMs, qp, isSlice) -> { }));
        } finally {
            decoder.release();
        }
    }
}
