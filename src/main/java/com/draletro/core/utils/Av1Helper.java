package com.draletro.core.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;

import java.util.List;

import org.json.JSONArray;

/**
 * Which video codecs this client can decode, for the launch requests.
 */
public class Av1Helper {

    static final String MIME_HEVC = "video/hevc";
    static final String MIME_AV1 = "video/av01";

    /**
     * 1 when a HEVC decoder is present, else 0.
     */
    public static int getClientSupportHevc() {
        // Unlike AV1, HEVC depends only on a decoder being present, not on the cloud config.
        return hasDecoder(MIME_HEVC) ? 1 : 0;
    }

    /**
     * h264 always; h265 when the client supports it; av1 when a decoder exists and the cloud
     * config lists this model as AV1-capable.
     */
    public static JSONArray getSupportCodecs(boolean supportHevc) {
        JSONArray codecs = new JSONArray();
        codecs.put("h264");
        if (supportHevc) {
            codecs.put("h265");
        }
        // The whitelist is checked first, so codecs are only enumerated for listed models.
        if (isAv1Allowed() && hasDecoder(MIME_AV1)) {
            codecs.put("av1");
        }
        return codecs;
    }

    static boolean isAv1Allowed() {
        CloudJsonEntity config = CloudConfigCenter.getInstance().getCloudConfig();
        if (config == null || config.getBody() == null) {
            return false;
        }
        List<String> whiteList = config.getBody().getAv1DecoderWhiteList();
        // Build.MODEL must equal a list entry exactly, case included.
        return whiteList != null && whiteList.contains(Build.MODEL);
    }

    static boolean hasDecoder(String mime) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Only decoders count; an encoder of the same type is skipped.
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }
}
