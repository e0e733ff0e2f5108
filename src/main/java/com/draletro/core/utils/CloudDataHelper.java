package com.draletro.core.utils;

import android.os.Build;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.api.PlayQualityLevel;

import java.util.List;

/**
 * Device rules that come from the cloud config.
 */
public class CloudDataHelper {

    private static final String TAG = "CloudDataHelper";
    /**
     * -1 means not computed yet; 0 or more is the cached result.
     */
    private static volatile int maxHeight = -1;

    public static void reset() {
        maxHeight = -1;
    }

    /**
     * Decoder height limit for this device model from the cloud config's low-end model list, or 0
     * when the model is not listed.
     */
    public static int getMaxHeightForCloudData() {
        if (maxHeight >= 0) {
            return maxHeight;
        }
        int limited = 0;
        CloudJsonEntity config = CloudConfigCenter.getInstance().getCloudConfig();
        if (config != null && config.getBody() != null) {
            List<CloudJsonEntity.BodyBean.DecoderHeightLimitedBlackList> rules =
                    config.getBody().getLowEndModelDecoderHeightLimitedBlackList();
            if (rules != null) {
                for (CloudJsonEntity.BodyBean.DecoderHeightLimitedBlackList rule : rules) {
                    if (rule != null && rule.getDevices() != null && rule.getDevices().contains(Build.MODEL)) {
                        limited = rule.getLimited();
                        // The first rule that lists the model wins.
                        break;
                    }
                }
            }
            // Cached only when a config was present, so a lookup before the config arrives is
            // repeated later; reset() forces a new lookup.
            maxHeight = limited;
        }
        return limited;
    }

    /**
     * Sets the stream quality to the lowest of the display's level, the decoder's level and the
     * level the app asked for, as prepare() does.
     */
    public static void updateDisplayLevel() {
        PlayQualityLevel level;
        if ("android-tv".equals(DataCenter.getInstance().getSettings().getClientPlatform())) {
            // A TV starts from P4K rather than the display's maximum; both caps below still apply.
            level = PlayQualityLevel.P4K;
        } else {
            level = SystemUtils.getMaxQualityLevel();
        }
        PlayQualityLevel capabilitiesLevel = SystemUtils.getQualityLevelForRange();
        PlayQualityLevel settingLevel = DataCenter.getInstance().getSettings().appQualityLevel;
        // Each step keeps the smaller ordinal, so the result is never above any of the three
        // levels.
        if (level.ordinal() > capabilitiesLevel.ordinal()) {
            level = capabilitiesLevel;
        }
        // A null app level leaves the other two to decide.
        if (settingLevel != null && settingLevel.ordinal() < level.ordinal()) {
            level = settingLevel;
        }
        VIULogger.water(VIULogger.SERVER, TAG, "updateDisplayLevel: " + level);
        DataCenter.getInstance().getStreamState().setQualityLevel(level);
    }
}
