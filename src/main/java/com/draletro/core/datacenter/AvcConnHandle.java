/*
 * Unpacks an encrypted launch-parameter bundle into the shared DataCenter session, settings and
 * connection state, and into NetApiConfig. handleInitParams decrypts the "init_params" string and
 * parses it as JSON. Three fields of that JSON are themselves JSON strings (apply, resource and
 * launch results), and each is parsed on its own. It then copies their values into the session.
 * addGameResource rebuilds the session's domain list with the main resource entry first and the
 * spare entries after it, each added through addIpEntity. Values from the launch result are
 * written last, so they replace the audio, video and control session ids taken from the resource
 * result.
 */
package com.draletro.core.datacenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.entity.ARLEntity;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datacenter.entity.LsLaunchRspEntity;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.utils.CipherUtils;
import com.draletro.play.config.NetApiConfig;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AvcConnHandle {

 // region 初始化 bundle
    private static void addGameResource(ARLEntity.Game_resource game_resource){
        // Clearing first means the rebuilt list starts with this resource's main entry, and no
        // entries from an earlier call remain.
        if(DataCenter.getInstance().getLsSession().getLsParseEntities()!=null && DataCenter.getInstance().getLsSession().getLsParseEntities().size()>0){
            DataCenter.getInstance().getLsSession().getLsParseEntities().clear();
        }
        // parseFrom may yield null. The null is still stored as the domain entity, but addIpEntity
        // skips it.
        DomainParseEntity domainParseEntity =DomainParseEntity.parseFrom(game_resource);
        DataCenter.getInstance().getLsSession().setLsDomainEntity(domainParseEntity);
        addIpEntity(domainParseEntity,true);

        List<ARLEntity.Spare_resource_address> spareResourceAddress = game_resource.getSpare_resource_address();
        // With no spare addresses, the list holds only the main entry.
        if(spareResourceAddress == null || spareResourceAddress.size()==0){
            VIULogger.water(VIULogger.WATER, "AVCConnHandle","spareResourceAddress empty");
            return;
        }
        // Spare entries are appended in their given order and flagged as not main, so they trigger
        // no reports.
        for(int i=0;i<spareResourceAddress.size();i++){
            addIpEntity(DomainParseEntity.parseFrom(spareResourceAddress.get(i)),false);
        }
    }

    /**
     * Appends one entry to the session's list. For the main entry it first posts one report:
     * IPv4-not-prioritised when IPv6 priority is off, or not-exist when priority is on but the
     * domain URL is empty. Otherwise it posts none.
     */
    private static void addIpEntity(DomainParseEntity domainParseEntity,boolean mainIpEntity){
        if(domainParseEntity == null){
            VIULogger.water(VIULogger.WATER, "AVCConnHandle","domainParseEntity is null when addIpEntity");
            return ;
        }
        if(mainIpEntity){
            if(!DataCenter.getInstance().getSettings().isIpV6Priority){
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPV4_NOT_OPEN_PRIORITY);
            }else if(TextUtils.isEmpty(domainParseEntity.getDomainUrl())){
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPV4_IPV6_NOT_EXIST);
            }
        }
        CopyOnWriteArrayList<DomainParseEntity> ipList = DataCenter.getInstance().getLsSession().getLsParseEntities();
        // A missing list is created here, so it must be stored back below. When the list already
        // exists, the set call stores the same reference again.
        if(ipList == null){
            ipList = new CopyOnWriteArrayList<>();
        }
        ipList.add(domainParseEntity);
        DataCenter.getInstance().getLsSession().setLsParseEntities(ipList);
    }

    /**
     * 初始化会话参数
     */
    public static boolean handleInitParams(Bundle initBundle) {
        // A null bundle returns false and leaves all state unchanged.
        if (initBundle == null) {
            return false;
        }

        // Only the key's presence matters. From here on the method returns true even when it stops
        // early on a failure.
        if (initBundle.containsKey("init_params")) {
            // This is set before any check can fail, so it stays true on the early-return paths
            // below.
            DataCenter.getInstance().getLsSession().setInitByParams(true);
            CloudConfigCenter.getInstance().fetchConfigWithoutCallback();
            // Without an address bean, the method reports an access-key error and stops. No auth
            // version, URL or session value is set.
            if (CloudConfigCenter.getInstance().getAddressBean() == null) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_ACCESSKEY_ERROR);
                return true;
            }
            VIULogger.water(VIULogger.WATER, "AVCConnHandle", CloudConfigCenter.getInstance().getAddressBean().toString());
            DataCenter.getInstance().getSettings().authVer = CloudConfigCenter.getInstance().getAddressBean().getAuthVer();
            NetApiConfig.getInstance().setUnionUrl(CloudConfigCenter.getInstance().getAddressBean().getUnion_url());

            ARLEntity arlGsonEntity;
            ARLEntity.Apply_ret applyRet = null;
            ARLEntity.Resource_ret resourceRet = null;
            LsLaunchRspEntity lsLaunchRsp = null;

            // A missing or null value becomes an empty string, which is still passed to decrypt.
            // The same default charset is used for encoding and decoding.
            final String params = initBundle.getString("init_params", "");
            final byte[] decrypt_bytes = CipherUtils.getInstance().decrypt(params.getBytes(Charset.defaultCharset()));
            String jsonString = new String(decrypt_bytes, Charset.defaultCharset());
            // 参数中含有令牌,日志只记录长度
            VIULogger.water(Log.DEBUG, "AVCConnHandle", "init_params length:" + jsonString.length());
            // Gson returns null for empty input, which leads to the failure report below.
            // Malformed JSON throws, and nothing in this method catches it.
            arlGsonEntity = new Gson().fromJson(jsonString, new TypeToken<ARLEntity>() {
            }.getType());
            if (arlGsonEntity != null) {
                applyRet = new Gson().fromJson(arlGsonEntity.getApply_ret(), new TypeToken<ARLEntity.Apply_ret>() {
                }.getType());
                resourceRet = new Gson().fromJson(arlGsonEntity.getResource_ret(), new TypeToken<ARLEntity.Resource_ret>() {
                }.getType());
                lsLaunchRsp = new Gson().fromJson(arlGsonEntity.getLaunch_ret(), new TypeToken<LsLaunchRspEntity>() {
                }.getType());
            }

            // All four objects are required. If any is missing, only the JSON length goes into the
            // report, matching the logging rule above.
            if (arlGsonEntity == null || applyRet == null || resourceRet == null || lsLaunchRsp == null) {
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_PARAMS_NO_LAUNCH_ERROR, "no launch param error, length:" + jsonString.length());
                return true;
            }
            DataCenter.getInstance().getConnectionInfo().setDevId(arlGsonEntity.getDev_id());

            PlaySessionData sessionData = DataCenter.getInstance().getLsSession();
            AppData appData = DataCenter.getInstance().getSettings();
            appData.uuid = String.valueOf(applyRet.getUuid());
            // The same uuid is kept as text and as an int. If the source value is wider than int,
            // the cast keeps only its low 32 bits.
            appData.nUuid = (int) applyRet.getUuid();
            sessionData.setUid(String.valueOf(applyRet.getUid()));
            sessionData.setFlowId(applyRet.getFlow_id());
            sessionData.setUGameId(applyRet.getGid());
            appData.setAreaToken(applyRet.getToken());
            if(applyRet.getGame_info()!=null){
                sessionData.setSessionMode(applyRet.getGame_info().getRoomid());
            }
            if(applyRet.getAccess_info()!=null){
                sessionData.setAreaType(applyRet.getAccess_info().getArea_type());
                // The region and port come from the IPv4 access fields.
                NetApiConfig.getInstance().setRegion(applyRet.getAccess_info().getAccess_ipv4_address());
                NetApiConfig.getInstance().setSpareAddresses(applyRet.getAccess_info().getSpare_address());
                NetApiConfig.getInstance().setPort(applyRet.getAccess_info().getAccess_ipv4_port());
            }
            // Pending reports are flushed only on this success path, after the uid, flow id and
            // game id are set.
            AppReportDispatcher.getInstance().flushPendingReports();
            // The audio, video and control ids set here are overwritten further down from the
            // launch result.
            if (resourceRet.getGame_resource() != null) {
                sessionData.setASessionId(resourceRet.getGame_resource().getA_session_id());
                sessionData.setVSessionId(resourceRet.getGame_resource().getV_session_id());
                sessionData.setControlSessionId(resourceRet.getGame_resource().getControl_info_url());
                sessionData.setTotalGamePadNum(resourceRet.getGame_resource().getVpad_total());
                sessionData.setResourceDomain(resourceRet.getGame_resource().getResource_domain());
                sessionData.setVimId(resourceRet.getGame_resource().getVmid());
                sessionData.setFlowSessionId(resourceRet.getGame_resource().getFlow_session_id());
                addGameResource(resourceRet.getGame_resource());
            }

            sessionData.setPadCount(resourceRet.getRemain_hold_duration());

            if (resourceRet.getGame_info() != null) {
                sessionData.setGameInfo(resourceRet.getGame_info().getRaw_info());
            }
            // h265 precedence works like this. The local isH265 flag forces true. Otherwise
            // decode_type 1 gives true and any other value gives false. With neither, the flag
            // stays unchanged. The debug forceH265 check below can still turn it on.
            if (appData.isH265) {
                /*本地强制h265*/
                sessionData.setUseH265(true);
            } else if (resourceRet.getDecode_info() != null) {
                /*初始化接口返回的h265*/
                sessionData.setUseH265(resourceRet.getDecode_info().getDecode_type() == 1 ? true : false);
            }

            if (resourceRet.getDecode_info() != null) {
                int beFps = resourceRet.getDecode_info().getDecode_fps();
                // The backend fps can only lower the setting. For example, a setting of 60 with
                // beFps 30 becomes 30, while beFps 0 or 90 leaves it at 60.
                if (beFps != 0 && beFps < DataCenter.getInstance().getStreamState().fpsSetting) {
                    VIULogger.water(Log.INFO, "AVCConnHandle", "fps limit ,use be fps: " + beFps);
                    DataCenter.getInstance().getStreamState().setFpsSetting(beFps);
                }
                if (resourceRet.getDecode_info().getStream_type() != 0) {
                    appData.setBeStreamProtocol(resourceRet.getDecode_info().getStream_type());
                }
                // The render type is gated on stream_type, not on its own value, so a zero render
                // type is still stored whenever stream_type is non-zero.
                if (resourceRet.getDecode_info().getStream_type() != 0) {
                    appData.setRtcRenderType(resourceRet.getDecode_info().getRtc_render_type());
                }
            }
            //Debug本地调用h265
            if (DataCenter.getInstance().getDebugSettings().forceH265) {
                DataCenter.getInstance().getLsSession().setUseH265(true);
            }
            DataCenter.getInstance().getConnectionInfo().setLsVersion(lsLaunchRsp.lsVersion);
            // These launch-result ids replace those copied from game_resource, even when the
            // launch field is null.
            sessionData.setASessionId(lsLaunchRsp.aSessionId);
            DataCenter.getInstance().getLsSession().setVSessionId(lsLaunchRsp.vSessionId);
            DataCenter.getInstance().getLsSession().setControlSessionId(lsLaunchRsp.cSessionId);
            DataCenter.getInstance().getLsSession().setTimerSeconds(lsLaunchRsp.waitSecondsAfterRR1);
            DataCenter.getInstance().getLsSession().setBitrateLimit(lsLaunchRsp.supportInputAudio);
            DataCenter.getInstance().getLsSession().setLaunchRetryCount(lsLaunchRsp.gameServerType);
            DataCenter.getInstance().getLsSession().setSceneWindows(lsLaunchRsp.sceneWindowsEx);
            // The value is converted from seconds to milliseconds, so 20 becomes 20000. A zero or
            // negative value keeps the existing startup timeout.
            if (lsLaunchRsp.startupWaitSeconds > 0) {
                //按启动等待时长更新超时
                TimeoutManager.getInstance().update(TimeoutKeys.STARTUP, lsLaunchRsp.startupWaitSeconds * 1000);
            }
            return true;
        }

        // A bundle without "init_params" returns false and changes no state.
        return false;
    }

 // endregion
}
