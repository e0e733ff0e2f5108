/*
 * Decides whether a cloud-delivered feature config is enabled on this device. The constructor
 * loads the config string through the inherited parser, reads the list fields, and keeps the
 * enable flag only if the config enables it and isSupported accepts the device; a client-id tail
 * range can then narrow it further. Device lists are '|'-separated entries matched against
 * Build.BRAND, Build.MODEL and an "andr<major>" OS tag, where '?' turns on prefix matching. Any
 * exception during construction disables the config and records a countly error event.
 */
package org.webrtc.privilin;

import android.os.Build;
import android.text.TextUtils;

import org.webrtc.Logging;
import org.webrtc.RtcCountlyConstants;
import org.webrtc.utils.FiledStringParser;
import org.webrtc.privilin.countly.RtcCountlyUtil;

public class HmRtcSdkCloudCfg extends HMRTConfig {

    private static final String TAG = "HmRtcSdkCloudCfg";
    private static final String DEBUG_LOG = "debug_log";

    protected static final String FIELD_VERSION_LIST = "os_ver_list";
    protected static final String FIELD_MODEL_LIST = "model_list";
    protected static final String FIELD_WHITE_LIST = "white_list";
    protected static final String FIELD_BLACK_LIST = "black_list";

    protected static final String FIELD_CID_TAIL_NUM = "cid_tail_num";

    private static final Boolean DEFAULT_ENABLE = false;
    private static final String DEFAULT_CFG = "enable:0";

    private String mVersionList;
    private String mModelList;
    private String mWhiteList;
    private String mBlackList;
    private String mCidTailNum;
    /**
     * Used only to label the countly error events this class records.
     */
    private String key;

    /**
     * Read from the debug_log field with default false, and set even when the config ends up
     * disabled.
     */
    private boolean isDebugLog;

    private static final String HMRTC_KEY = "HmRtcSdkCloudCfg";

    public HmRtcSdkCloudCfg(boolean nEnable) {
        super(nEnable);
    }

    public boolean isEnableDebugLog(){
        return isDebugLog;
    }

    // 云控信息 key：每个独立 cfg 的 key。这个key， 跟云控设置的 module 相关。
    public HmRtcSdkCloudCfg(String key,String cfg,String localCid) {
        super(DEFAULT_ENABLE);
        this.key = key;
        try {
            loadData(cfg, HMRTC_KEY, DEFAULT_CFG, DEFAULT_ENABLE);
            // Must run before isSupported and checkCIDWithTailNum, because those read the list and
            // tail-range fields it fills.
            extractValue(getFieldParser());
            isDebugLog = mParser.getBoolValue(DEBUG_LOG, false);

            if (isEnable() && // 云控参数允许才检查具体设备
                    isSupported(mWhiteList, mBlackList, mVersionList, mModelList)) {
                Logging.i(TAG, "HMConf enable the config! " + ToString() );
            } else {
                setEnable(false);
                Logging.i(TAG, "HMConf disable the config! " + ToString() );
            }

            // A null localCid throws here and is caught below, which disables the config; an empty
            // one skips the tail-range check entirely.
            if( !localCid.isEmpty() ) {
                checkCIDWithTailNum(localCid);
            }

        } catch (Exception e) {
            setEnable(false);	// 异常的时候都禁用
            // countly report exception
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR,key +": parse Exception:" + e.toString() );
            Logging.i(TAG, "because of crashed:" + e.toString());
        }
    }

    // reads from the inherited mParser field
    private void extractValue(FiledStringParser parser) {
        mVersionList = mParser.getStringValue(FIELD_VERSION_LIST, "");
        mModelList = mParser.getStringValue(FIELD_MODEL_LIST, "");
        mWhiteList = mParser.getStringValue(FIELD_WHITE_LIST,"");
        mBlackList = mParser.getStringValue(FIELD_BLACK_LIST,"");
        mCidTailNum = mParser.getStringValue(FIELD_CID_TAIL_NUM,"");
    }

    /**
     * Checks run in a fixed priority order: a white-list match returns true, then a black-list
     * match returns false, then the OS and model lists decide. The helpers return -1 when absent,
     * 0 when not matched and 1 when matched. When both OS and model lists are absent, the
     * white-list result decides: an absent white list (-1) allows the device, but a white list
     * with no matching entry (0) refuses it.
     */
    protected boolean isSupported(
            String whiteList, String blackList, String version,String model) {
        int ms = checkDeviceList(whiteList, "white");
        if ( ms == 1/*Supported*/)
            return true;
        if ( checkDeviceList(blackList, "black") == 1/*Supported*/)
            return false;
        int msOsVer = checkOsVersion(version);
        int msModel = checkModel(model);
        // If only one of the OS and model lists is configured, that list alone decides; if both
        // are, a match in either one is enough.
        if ( msOsVer >= 0 ||  msModel >= 0) {
            if(msOsVer >= 0 && msModel < 0) {
                return msOsVer != 0;
            } else if(msOsVer < 0 && msModel >= 0) {
                return msModel != 0;
            } else {
                return msOsVer > 0 || msModel > 0;
            }
        }
        return ms != 0;
    }

    /**
     * Keeps only the major version, so "8.1.0" gives "andr8", and a release without a dot such as
     * "9" is kept whole as "andr9"; the result always starts with "andr".
     */
    private String getOsVersion() {
        String verName = "";
        verName = Build.VERSION.RELEASE;
        try {
            String [] allVer = verName.split("\\.");
            if ( allVer != null && allVer.length > 1 )
                verName = allVer[0];
        } catch (Exception e) {}
        return "andr" + verName;
    }

    // specialValue: 0 - no support, 1 - supported, -1 - no this config
    private int checkOsVersion(String verList) {

        String ver = getOsVersion();

        Logging.i(TAG, "HMConf checkOsVersion ver=" + ver);

        // getOsVersion always returns at least "andr", so in practice -1 comes only from an empty
        // verList.
        if ( TextUtils.isEmpty(ver) || TextUtils.isEmpty(verList) )
            return -1;

        String[] verWhites = verList.split("\\|");
        if ( verWhites == null )
            return -1;

        for ( int i=0; i<verWhites.length; i++ ) {           // support precise match or fuzzy match
            if ( osMatch(verWhites[i], ver) ) {
                return 1;
            }
        }

        Logging.d(TAG, "OS Version is not matched");
        return 0;
    }

    // specialValue: 0 - no support, 1 - supported, -1 - no this config
    // model config format: $(brand).$(model)
    private int checkModel(String modelList) {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        Logging.i(TAG, "HMConf checkModel:" + ((model!=null)?model:"null") + "." + ((brand!=null)?brand:"null"));
        if ( TextUtils.isEmpty(model) || TextUtils.isEmpty(brand) || TextUtils.isEmpty(modelList) )
            return -1;

        String[] modelWhites = modelList.split("\\|");
        if ( modelWhites == null )
            return -1;
        boolean errReported = false;
        for ( int i=0; i<modelWhites.length; i++ ) {           // support precise match or fuzzy match
            int pos = modelWhites[i].indexOf(".");
            if( pos < 1 ){
                Logging.d(TAG, "cloudBrandModel:" + modelWhites[i]);
                if ( !errReported ) {
                    RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, key +": BrandModel err:"+modelWhites[i]);
                    errReported = true;
                }
                continue;
            }
            String cloudDevBrand = modelWhites[i].substring(0, pos);
            String cloudDevModel = modelWhites[i].substring(pos + 1, modelWhites[i].length());

            Logging.d(TAG, "config brand:" + cloudDevBrand + ",model:" + cloudDevModel);
            // The brand is checked first, so an entry like "HUAWEI.MT7?" matches only when the
            // device brand equals HUAWEI and the model starts with "MT7", ignoring case.
            boolean brandMatched = brandMatch(cloudDevBrand, brand);
            if ( !brandMatched )
                continue;
            if( modelMatch(cloudDevModel, model) && brandMatched ) {
                Logging.d(TAG, "model and branch is matched");
                return 1;
            }
        }
        Logging.d(TAG, "model and branch is not matched");
        return 0;
    }


    /**
     *
     * @param devList 格式    "andr8[-中兴.U956]|?-?[.HUAWEI MT7-TL00]|m5[-Meizu.MEIZU ?]|?-?[.m2 note]|?-?[.M5s]|?-?[.Coolpad 8297-A01]|"
     *                       那些带[]的都是首选。 没有的是备选
     *                       os-[brand.model] ; os-[brand.model] , os为系统版本号，brand为品牌（如中兴），model为机型（如“U956”）
     *                       以上条目为 系统版本 and 品牌品牌 and 品牌机型
     *                        "|" 分割多个条目，“or”的关系
     */
    private int checkDeviceList( String devList, String tag ) {
        if ( TextUtils.isEmpty(devList))
            return -1;

        String[] devInfos = devList.split("\\|");
        if ( devInfos == null || devInfos.length == 0 )
            return -1;

        Logging.i(TAG, "HMConf checkDeviceList " + tag);

        String brand = Build.BRAND;
        String model = Build.MODEL;
        if ( TextUtils.isEmpty(model) || TextUtils.isEmpty(brand) )
            return -1;

        String localDeviceOs = getOsVersion();
        Logging.i(TAG, "local device OS: " + localDeviceOs + ",branch: " + brand + ",model: " + model );

        boolean errReported = false;
        for ( int index = 0; index < devInfos.length; index++ ) {
            String _liveInfo = devInfos[index];
            int pos = _liveInfo.indexOf("-");        // pos for separator 2
            Logging.d(TAG, "pos:" + pos);
            if( pos < 1) {
                Logging.d(TAG, "@@@ can not find Separator between OS and Brand");
                if ( !errReported ) {
                    errReported = true;
                    RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, key +": checkDeviceList pos < 1:"+devInfos[index]);
                }
                continue;
            }
            int pos1 = _liveInfo.indexOf(".");       // pos1 for separator 1
            Logging.d(TAG, "pos1:" + pos1);

            if( pos1 < 1) {
                Logging.d(TAG, "@@@ can not find Separator between Brand and Model" );
                if ( !errReported ) {
                    errReported = true;
                    RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, key +": checkDeviceList pos1 < 1:"+devInfos[index]);
                }
                continue;
            }

            // Requires at least one character between '-' and '.', so the brand is never empty and
            // the dot comes after the dash.
            if ( pos1 <= pos + 1 ) {
                Logging.d(TAG, "@@@ OS,Brand and Model sequence is error" );
                if ( !errReported ) {
                    errReported = true;
                    RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, key +": checkDeviceList pos1 <= pos + 1:"+devInfos[index]);
                }
                continue;
            }


            String base = _liveInfo.substring(0, pos );
            String brandInfo = _liveInfo.substring(pos+1, pos1 );
            String modelInfo = _liveInfo.substring(pos1+1, _liveInfo.length());
            boolean osSupport;
            boolean brandSupport;
            // An entry whose OS or brand does not match just moves on to the next entry; only a
            // full OS, brand and model match returns 1.
            if ( osSupport = osMatch(base, localDeviceOs ) ) {
                if ( !(brandSupport = brandMatch(brandInfo, brand)) )
                    continue;
                if( brandSupport && modelMatch(modelInfo, model) ) {
                    Logging.d(TAG, "os,model and branch is matched" );
                    return 1;
                }
            }

            // system is not matched also 保持后续匹配
        }

        Logging.d(TAG, "os,model and branch is not matched");

        return 0;
    }

    /**
     * If the config value contains '?', only the text before the first '?' is used, as a
     * case-insensitive prefix; "andr?" matches both "andr1" and "andr10", and a leading '?'
     * matches any version. Otherwise the whole value must match, ignoring case.
     */
    private boolean osMatch( String osVersion, String localSysVer ) {
        if( osVersion==null || localSysVer == null )
            return false;

        boolean preciseVersion = true;
        int fuzzyHint = osVersion.indexOf("?");

        if ( fuzzyHint < 0 ) {
            Logging.d(TAG, "osVersion is precise");
            preciseVersion = true;
        } else {
            preciseVersion = false;
        }

        if ( preciseVersion ) {
            if ( localSysVer.equalsIgnoreCase(osVersion) ) {
                Logging.d(TAG, "OS Version is matched precise");
                return true;
            }
        } else {
            String fuzzyOsVersion = osVersion.substring(0, fuzzyHint);
            Logging.d(TAG, "fuzzyOsVersion:" + fuzzyOsVersion);
            if ( localSysVer.toLowerCase().startsWith(fuzzyOsVersion.toLowerCase()) ) {
                Logging.d(TAG, "OS Version is matched fuzzy");
                return true;
            }
        }
        return false;
    }

    /**
     * Only a config brand that is exactly "?" acts as a wildcard; a value like "HUA?" is compared
     * literally, unlike OS and model values.
     */
    private boolean brandMatch( String brandFromConfig,String devBrand ) {
        if ( brandFromConfig==null || devBrand == null )
            return false;

        // ? is fuzzy matched
        if ( brandFromConfig.equalsIgnoreCase("?") ) {
            Logging.d(TAG, "branch is fuzzy matched");
            return true;
        }

        // precise matched
        if ( devBrand.equalsIgnoreCase(brandFromConfig) ) {
            Logging.d(TAG, "branch is precise matched");
            return true;
        }

        return false;
    }

    /**
     * Follows the same rule as osMatch: the text before the first '?' is a case-insensitive
     * prefix, otherwise the model must match exactly, ignoring case.
     */
    private boolean modelMatch( String modelFromConfig, String devModel ) {
        if( modelFromConfig==null || devModel == null )
            return false;

        boolean preciseModel = true;
        int fuzzyHint = modelFromConfig.indexOf("?");

        if ( fuzzyHint < 0 ) {
            Logging.d(TAG, "model is precise");
            preciseModel = true;
        } else {
            preciseModel = false;
        }

        if ( preciseModel ) {
            if ( devModel.equalsIgnoreCase(modelFromConfig) ) {
                Logging.d(TAG, "model is matched precise");
                return true;
            }
        } else {
            String fuzzyModel = modelFromConfig.substring(0, fuzzyHint);
            Logging.d(TAG, "fuzzyModel:" + fuzzyModel);
            if ( devModel.toLowerCase().startsWith(fuzzyModel.toLowerCase()) ) {
                Logging.d(TAG, "model is matched fuzzy");
                return true;
            }
        }
        return false;
    }

    @Override
    public String ToString() {
        String info = super.ToString();

        if ( !TextUtils.isEmpty(mVersionList) ) {
            info += "," + FIELD_VERSION_LIST + ":" + mVersionList;
        }

        if ( !TextUtils.isEmpty(mModelList) ) {
            info += "," + FIELD_MODEL_LIST + ":" + mModelList;
        }

        if ( !TextUtils.isEmpty(mWhiteList) ) {
            info += "," + FIELD_WHITE_LIST + ":" + mWhiteList;
        }

        if ( !TextUtils.isEmpty(mBlackList) ) {
            info += "," + FIELD_BLACK_LIST + ":" + mBlackList;
        }
        if ( !TextUtils.isEmpty(mCidTailNum) ) {
            info += "," + FIELD_CID_TAIL_NUM + ":" + mCidTailNum;
        }
        return info;
    }

    public String getCidTailNum() {
        return mCidTailNum;
    }

    public void checkCIDWithTailNum( String localCid) {
        // Can only disable the config, never enable it; an empty range passes because checkCID
        // treats it as allowed.
        if( mCidTailNum !=null && isEnable() ) {
            if (!checkCID(localCid,mCidTailNum)) {
                Logging.d(TAG, "cloudId:" + localCid + " is not allowed to use");
                setEnable(false);
                return;
            }
        }
    }

    /**
     * The range has the form "min-max" and applies to the cid's last two decimal digits, with min
     * included and max excluded. With "0-50", cid 12345 has tail 45 and is allowed, while 12399
     * has tail 99 and is refused. A range that does not split into exactly two parts is allowed,
     * while unparseable numbers, a non-numeric cid or a cid of 0 or less are refused.
     */
    public boolean checkCID(String cid,String cidTailNumString) {
        Logging.d(TAG,"HMConf checkCID cid:" + cid);
        Logging.d(TAG,"HMConf checkCID cidTailNumString:" + cidTailNumString );


        if( TextUtils.isEmpty(cidTailNumString) ) {
            return true;
        }
        if( TextUtils.isEmpty(cid) ) {
            return false;
        }

        try {
            String [] cidRangeArry = cidTailNumString.split("-");
            if( cidRangeArry == null || 2 != cidRangeArry.length ) {
                Logging.d(TAG,"HMConf checkCID cidRange format err!");
                return true;
            }

            int tailMinNum = Integer.parseInt(cidRangeArry[0]);
            int tailMaxNum = Integer.parseInt(cidRangeArry[1]);

            long intCid = Long.parseLong(cid);
            if( intCid <= 0 ) {
                return false;
            }
            // Since intCid is positive here, the tail is always between 0 and 99, so a max of 100
            // includes tail 99.
            int tailNum = (int)(intCid % 100 );

            if( tailNum >= tailMinNum && tailNum < tailMaxNum ) {
                return true;
            }
        } catch (Exception e) {
            Logging.d(TAG,"HMConf checkCID err:" + e.toString());
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, key +":HMConf checkCID err:" + e.toString());
        }

        return false;
    }


    /**
     * Same constant the constructor passes to loadData as the config name.
     */
    public static String getHMRTCName() {
        return HMRTC_KEY;
    }
}
