/*
 * Holds the state of one play session: ids, limits, codec and bitrate choices, pad lists,
 * connection flags and the LS and BE address lists used to reach the servers. Each list holds
 * DomainParseEntity items, and each item carries AddressUseStatus entries for a domain, an IPv6
 * and an IPv4 address. switchToNextLsAddress and switchToNextBeAddress walk these lists to pick
 * the next usable address, then record the host IP, the current entity and, for the BE, its socket
 * port. Setting the LS entity through setLsDomainEntity also rebuilds portConfig and the stream
 * port, which the port getters read before falling back to fixed defaults. The ready and started
 * flags gate a render timer that posts a report and sets renderTimeout when it runs out.
 */
package com.draletro.core.datacenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datacenter.entity.GamePadAllEntity;
import com.draletro.core.datacenter.entity.LsLaunchRspEntity;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.manager.port_manager.PortConfig;
import com.draletro.core.manager.port_manager.PortConfigFactory;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.AreaSpecInfo;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.config.NetApiConfig;
import com.pb.nano.Zennorio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaySessionData {
    public String uid = "";
    private int gameId = 0;
    private int uGameId = 0;
    /**
     * Volatile so that a value written by setFlowId or by the lazy generation in getFlowId is seen
     * by other threads without locking.
     */
    public volatile String flowId = "";//外部传入或自动生成
    public String sessionKey = "";//为空时自动生成
    public long vimId = 0;
    public String flowSessionId = "";
    /**
     * Integer.MAX_VALUE marks a limit as unset: reduceTimers leaves it untouched and
     * getMinRemaining treats it as no bound. holdDuration and leftChargeTime follow the same rule,
     * and resetSession puts all three back to this value.
     */
    private int idleDuration = Integer.MAX_VALUE;
    private int holdDuration = Integer.MAX_VALUE;
    private int leftChargeTime = Integer.MAX_VALUE;
    private long elapsedTime = 0;
    private int audioBitrate;
    private int maxBitrate;
    public int applyMode;
    public List<AreaSpecInfo> areaSpecList;
    public String sessionUrl = "";
    public boolean useH265 = false;
    /**
     * Starts at -1. getCodecName reads any negative value as "no index" and falls back to the
     * useH265 flag.
     */
    private int maxFps = -1;
    public int areaType;
    private int hostId = -1;
    private int streamPort;
    private String aSessionId = "";
    private String vSessionId = "";
    private int vpadCapability;
    private String controlSessionId = "";
    private long totalGamePadNum = 0;
    /**
     * Created once and refilled in place by setPadInfoList, so a list obtained earlier from
     * getPadInfoList also sees later contents.
     */
    private ArrayList<Zennorio.PadInfo> padInfoList = new ArrayList<>();
    /**
     * Stays -1 until setFirstDefaultIndex or a non-empty setPadInfoList assigns it.
     */
    public long firstDefaultIndex = -1;

    public String gamePath, controllerGamePadUrl;
    String gameInfo;
    public int sessionMode;
    public CopyOnWriteArrayList<DomainParseEntity> lsParseEntities;
    public CopyOnWriteArrayList<DomainParseEntity> beParseEntities;
    public String resourceDomain;
    String lsHostIp, beHostIp;
    int beSocketPort;

    boolean launchSuccess, websocketConnected, lsConnected, domainRetrying,
            renderTimeout, sessionReady, sessionStarted, paused;
    public boolean specialMode;
    public int defaultTvMouseMode;
    public boolean keyboardStatusReported;
    private boolean directConnect;
    private String directIpAddress;
    private int directPort;
    /**
     * Seconds that startRenderTimer waits before it reports a render timeout. The value 0 makes it
     * check and report at once instead of registering a timer.
     */
    int timerSeconds = 0;
    /**
     * The BE entity currently in use, recorded when a BE address is chosen. lsDomainEntity is the
     * LS counterpart, and it also drives portConfig and streamPort through setLsDomainEntity.
     */
    DomainParseEntity domainEntity = null;
    DomainParseEntity lsDomainEntity = null;
    private int cacheRotate = -1;
    /**
     * Stays null until setLsDomainEntity runs; while it is null, every port getter starts from 0
     * and so falls to its default.
     */
    private PortConfig portConfig = null;
    /**
     * When false, isLsAddressExhausted answers false for any non-empty LS list, however far
     * switching has gone.
     */
    private boolean checkLsDomain = true;
    private int renderDelay = 0;
    private int frameRate;
    private int cacheDuration = -1;
    private boolean audioDownlinkProcess;
    private boolean videoDownlinkProcess;
    private List<String> ipStrings;
    private List<LsLaunchRspEntity.SceneWindowsExBean> sceneWindows;

    /**
     * The port is taken from portConfig when one exists. In custom port mode that value is kept as
     * it is, even 0; otherwise a value that is not positive is replaced by a fixed default. The
     * other port getters below apply the same rule, each with its own fallback.
     */
    public int getSignalPort() {
        int port = 0;
        if (portConfig != null) {
            port = portConfig.getSignalPort();
        }

        // The empty branch keeps the configured or zero value; only the else branch applies the
        // default.
        if (DataCenter.getInstance().getMonitor().isCustomPortMode() || port > 0) {

        } else {
            port = 48001;
        }

        return port;
    }

    public int getInputPort() {
        int port = 0;
        if (portConfig != null) {
            port = portConfig.getInputPort();
        }

        if (DataCenter.getInstance().getMonitor().isCustomPortMode() || port > 0) {

        } else {
            port = 47998;
        }

        return port;
    }

    /**
     * Same rule as getSignalPort, but the fallback is 0, so outside custom port mode a missing
     * data port stays 0 either way.
     */
    public int getDataPort() {
        int port = 0;
        if (portConfig != null) {
            port = portConfig.getDataPort();
        }

        if (DataCenter.getInstance().getMonitor().isCustomPortMode() || port > 0) {

        } else {
            port = 0;
        }

        return port;
    }

    public int getAudioPort() {
        int port = 0;
        if (portConfig != null) {
            port = portConfig.getAudioPort();
        }

        if (DataCenter.getInstance().getMonitor().isCustomPortMode() || port > 0) {

        } else {
            port = 48000;
        }

        return port;
    }

    public int getVideoPort() {
        int port = 0;
        if (portConfig != null) {
            port = portConfig.getVideoPort();
        }

        if (DataCenter.getInstance().getMonitor().isCustomPortMode() || port > 0) {

        } else {
            port = 47995;
        }

        return port;
    }

    public int getControlPort() {
        int port = 0;
        if (portConfig != null) {
            port = portConfig.getControlPort();
        }

        if (DataCenter.getInstance().getMonitor().isCustomPortMode() || port > 0) {

        } else {
            port = 51880;
        }

        return port;
    }

    public int getCapturePort() {
        int port = 0;
        if (portConfig != null) {
            port = portConfig.getCapturePort();
        }

        if (DataCenter.getInstance().getMonitor().isCustomPortMode() || port > 0) {

        } else {
            port = 47996;
        }

        return port;
    }

    public int getStreamPort() {
        return streamPort;
    }

    /**
     * The LS port segment (port / 100), or 0 before an LS address is set.
     */
    public int getPortSeg() {
        // The field is read once into a local, so a concurrent setLsDomainEntity(null) cannot
        // clear it between the null check and the getPort call. With integer division, a port of
        // 12345 gives 123.
        DomainParseEntity entity = lsDomainEntity;
        return entity != null ? entity.getPort() / 100 : 0;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public DomainParseEntity getLsDomainEntity() {
        return lsDomainEntity;
    }

    public String getLsHostIp() {
        return lsHostIp;
    }

    public ArrayList<Zennorio.PadInfo> getPadInfoList() {
        return padInfoList;
    }

    public AreaAccessInfo.BodyBean.DialPoint getDialPoint() {
        return dialPoint;
    }

    public int getPadCount() {
        return padCount;
    }

    public String getDirectIpAddress() {
        return directIpAddress;
    }

    public int getDirectPort() {
        return directPort;
    }

    public List<LsLaunchRspEntity.SceneWindowsExBean> getSceneWindows() {
        return sceneWindows;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public long getTotalGamePadNum() {
        return totalGamePadNum;
    }

    public int getVpadCapability() {
        return vpadCapability;
    }

    public String getASessionId() {
        return aSessionId;
    }

    public String getVSessionId() {
        return vSessionId;
    }

    public boolean isDirectConnect() {
        return directConnect;
    }

    private String resourceTag;
    private AreaAccessInfo.BodyBean.DialPoint dialPoint;
    private int padCount;
    int launchRetryCount, bitrateLimit;
    public GamePadAllEntity gamePadAll;
    private boolean startChangeCodec;

    /**
     * Returns the vpadId of the first non-null entry whose dpadId is 0, narrowed to int. Null
     * entries are skipped, and if no entry matches, or the list is empty, the result is 1. For
     * example, entries with dpadId 2, 0, 0 and vpadId 5, 7, 9 give 7.
     */
    public int findFirstVpadId(List<Zennorio.PadInfo> padInfoList) {
        int index = 1;
        for (int i = 0; i < padInfoList.size(); i++) {
            if (padInfoList.get(i) == null) {
                continue;
            }
            if (padInfoList.get(i).dpadId == 0) {
                index = (int) padInfoList.get(i).vpadId;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the first status whose connect type matches, comparing enum ordinals. It never
     * returns null: with a null list or no match it logs and hands back a new default
     * AddressUseStatus. That status is not added to the list, so marking it in use has no effect
     * on any entity.
     */
    public AddressUseStatus getAddressByType(CopyOnWriteArrayList<AddressUseStatus> list, AddressUseStatus.ConnectType type) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getConnectType().ordinal() == type.ordinal()) {
                    return list.get(i);
                }
            }
        }

        VIULogger.water(VIULogger.WATER, "CoreData",
                "find getAddressStatusByType error");
        return new AddressUseStatus();
    }

    public GamePadAllEntity getGamePadAll() {
        return gamePadAll;
    }

    /**
     * Builds a JSON object in which every value is base64url-encoded: region, port, uGameId, flow
     * id, uuid, pad id, app token and the reconnect info. Calling getFlowId here may generate and
     * store a flow id as a side effect. A JSONException is only printed, so the keys added before
     * it are still returned.
     */
    public String buildJoystickParams(int padID, String reconnectInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host", SystemUtils.encodeBase64Url(NetApiConfig.getInstance().getRegion()));
            jsonObject.put("port", SystemUtils.encodeBase64Url(NetApiConfig.getInstance().getPort() + ""));
            jsonObject.put("gid", SystemUtils.encodeBase64Url(getUGameId() + ""));
            jsonObject.put("flowId", SystemUtils.encodeBase64Url(getFlowId()));
            jsonObject.put("uuid", SystemUtils.encodeBase64Url(DataCenter.getInstance().getSettings().uuid));
            jsonObject.put("vPadId", SystemUtils.encodeBase64Url(padID + ""));
            jsonObject.put("aToken", SystemUtils.encodeBase64Url(DataCenter.getInstance().getSettings().appToken));
            jsonObject.put("vPadCert", SystemUtils.encodeBase64Url(reconnectInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Chooses the test or product joystick page from the environment, then appends a query string
     * in which every value is base64url-encoded and passes the page through
     * NetApiConfig.fixedHost.
     */
    public String buildJoystickUrl(int padID, String reconnectInfo, boolean isNewInterface) {
        String url;
        if (NetApiConfig.getInstance().isTestEnvironment()) {
            url = "https://webgame.example/lightplay/joystick/test/index.html#/v3";
        } else {
            url = "https://webgame.example/lightplay/joystick/product/index.html#/v3";
        }

        // With the new interface, the caller gets the JSON text from buildJoystickParams rather
        // than a URL.
        if (isNewInterface) {
            return buildJoystickParams(padID, reconnectInfo);
        }

        // The region travels under the key "add", and env comes from getEnvType. Each value is
        // encoded separately, so the separators between parameters stay literal.
        String params = "?add=" + SystemUtils.encodeBase64Url(NetApiConfig.getInstance().getRegion()) +
                "&port=" + SystemUtils.encodeBase64Url(NetApiConfig.getInstance().getPort() + "") +
                "&vPadId=" + SystemUtils.encodeBase64Url(padID + "") +
                "&gid=" + SystemUtils.encodeBase64Url(getUGameId() + "") +
                "&env=" + SystemUtils.encodeBase64Url(getEnvType() + "")
                + "&flowId=" + SystemUtils.encodeBase64Url(getFlowId())
                + "&uuid=" + SystemUtils.encodeBase64Url(DataCenter.getInstance().getSettings().uuid)
                + "&aToken=" + SystemUtils.encodeBase64Url(DataCenter.getInstance().getSettings().appToken)
                +  "&vPadCert=" + SystemUtils.encodeBase64Url(reconnectInfo)
                + "&isH5=" + SystemUtils.encodeBase64Url(DataCenter.getInstance().getSettings().isH5 + "");
        return NetApiConfig.fixedHost(url) + params;
    }

    /**
     * Synchronized, so concurrent calls to setSessionReady and setSessionStarted read the two
     * flags under one lock. The timer starts only while neither flag is set.
     */
    public synchronized void startRenderTimerIfIdle() {
        if (!isSessionActive()) {
            startRenderTimer();
        }
    }

    public void setRenderDelay(int delay) {
        renderDelay = delay;
    }

    /**
     * Logs the list as JSON through Gson, then stores the caller's list reference rather than a
     * copy.
     */
    public void setAreaSpec(int applyMode, List<AreaSpecInfo> areaSpecList) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setAreaType: applyMode = "
                + applyMode + ", areaSpecList = " + new Gson().toJson(areaSpecList));
        this.applyMode = applyMode;
        this.areaSpecList = areaSpecList;
    }

    public void setFirstDefaultIndex(long firstDefaultIndex) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setFirstDefaultIndex=" + firstDefaultIndex);
        this.firstDefaultIndex = firstDefaultIndex;
    }

    public void setDialPoint(AreaAccessInfo.BodyBean.DialPoint dialPoint) {
        this.dialPoint = dialPoint;
    }

    public void setDomainEntity(DomainParseEntity domainEntity) {
        this.domainEntity = domainEntity;
    }

    public void setGamePadAll(GamePadAllEntity gamePadAll) {
        this.gamePadAll = gamePadAll;
    }

    void setBeHostIp(String beHostIp) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setBeHostIp=" + beHostIp);
        this.beHostIp = beHostIp;
    }

    /**
     * Builds an LS entity for a known IP and port. Its three statuses are domain, IPv6 and IPv4;
     * only the IPv4 one has an address, and none is marked in use. The new entity becomes the
     * current LS entity and is appended to the LS list.
     */
    public void addDomainAddress(String ip, int port) {
        DomainParseEntity mDomainParseEntity = new DomainParseEntity();
        CopyOnWriteArrayList<AddressUseStatus> addressUseStatuses = new CopyOnWriteArrayList<>();

        AddressUseStatus domainStatus = new AddressUseStatus();
        domainStatus.setConnectType(AddressUseStatus.ConnectType.domain);
        AddressUseStatus ipv6Status = new AddressUseStatus();
        ipv6Status.setConnectType(AddressUseStatus.ConnectType.ipv6);
        AddressUseStatus ipv4Status = new AddressUseStatus();
        ipv4Status.setConnectType(AddressUseStatus.ConnectType.ipv4);
        ipv4Status.setAddress(ip);

        mDomainParseEntity.portType = 0;
        mDomainParseEntity.setPort(port);
        // The entity is made current before its status list is attached, so whatever
        // setLsDomainEntity derives is computed from the entity as it stands at this point.
        setLsDomainEntity(mDomainParseEntity);

        // The order domain, IPv6, IPv4 matters: switchToNextAddress only moves forward from the
        // in-use status, and useDomainEntity tries the statuses that are not domain in list order.
        addressUseStatuses.add(domainStatus);
        addressUseStatuses.add(ipv6Status);
        addressUseStatuses.add(ipv4Status);
        mDomainParseEntity.setAddressUseStatuses(addressUseStatuses);

        // The list is read from and written back to the LS session held by DataCenter, which need
        // not be this object. A null list is replaced by a new one before the append.
        CopyOnWriteArrayList<DomainParseEntity> lsParseEntities = DataCenter.getInstance().getLsSession().getLsParseEntities();
        if (lsParseEntities == null) {
            lsParseEntities = new CopyOnWriteArrayList<>();
        }
        lsParseEntities.add(mDomainParseEntity);

        DataCenter.getInstance().getLsSession().setLsParseEntities(lsParseEntities);
    }

    /**
     * Routes a chosen address to the BE host IP when checkBeEntity is true, and to the LS host IP
     * otherwise.
     */
    void setHostIpByMode(String checkIp, boolean checkBeEntity) {
        if (checkBeEntity) {
            setBeHostIp(checkIp);
        } else {
            setLsHostIp(checkIp);
        }
    }

    /**
     * Moves the LS or BE selection to the next usable address. It finds the status marked in use,
     * clears it, and tries the later statuses of the same entity. If none is usable it moves on to
     * the next entity in the list, and if nothing is in use at all it starts from the first
     * entity. A null or empty list only logs.
     */
    void switchToNextAddress(List<DomainParseEntity> checkEntities, boolean checkBeEntity) {
        if (checkEntities == null || checkEntities.size() == 0) {
            VIULogger.water(VIULogger.WATER, "CoreData", "no DomainParseEntity data ");
            return;
        }
        // The loop runs over a snapshot, so later changes to the caller's list do not shift the
        // indexes during the walk.
        List<DomainParseEntity> checkEntitiesCopy = new CopyOnWriteArrayList<>(checkEntities);
        VIULogger.water(VIULogger.WATER, "CoreData", "start find next ip address  " + checkEntitiesCopy);

        for (int i = 0; i < checkEntitiesCopy.size(); i++) {
            //找到域名条目
            DomainParseEntity checkEntity = checkEntitiesCopy.get(i);
            if (checkEntity == null || checkEntity.mAddressUseStatuses == null) {
                continue;
            }

            // Entities that are not enabled are skipped only on the LS side. BE entities are
            // considered whatever their enable state.
            if (!checkBeEntity && !checkEntity.isEnable()) {
                //LS条目未启用，跳过
                continue;
            }

            // The copy holds the same AddressUseStatus objects, so the setInUse calls below change
            // the entity's own statuses.
            CopyOnWriteArrayList<AddressUseStatus> mAddressUseStatusesCopy = new CopyOnWriteArrayList<>(checkEntity.mAddressUseStatuses);
            for (int j = 0; j < mAddressUseStatusesCopy.size(); j++) {
                AddressUseStatus localStatus = mAddressUseStatusesCopy.get(j);
                if (localStatus == null) {
                    continue;
                }
                //找到当前使用的地址
                if (localStatus.isInUse()) {
                    //设置为不使用
                    localStatus.setInUse(false);
                    // Scans only the statuses after the cleared one. The first with a non-empty
                    // address that is not disabled wins. For example, with [domain in use, IPv6
                    // disabled, IPv4 with address], IPv4 is chosen.
                    for (int k = j; k < mAddressUseStatusesCopy.size() - 1; k++) {
                        AddressUseStatus nextStatus = mAddressUseStatusesCopy.get(k + 1);
                        if (!TextUtils.isEmpty(nextStatus.getAddress()) && !nextStatus.isDisable()) {
                            nextStatus.setInUse(true);
                            VIULogger.water(VIULogger.WATER, "CoreData", "find ip resource " + nextStatus.toString());
                            //找到未废弃的IP
                            setHostIpByMode(nextStatus.getAddress(), checkBeEntity);
                            //记录当前使用的域名条目
                            if (checkBeEntity) {
                                setDomainEntity(checkEntity);
                                setBeSocketPort(checkEntity.getPort());
                            } else {
                                setLsDomainEntity(checkEntity);
                            }
                            return;
                        }
                    }
                    //没有可用的IP，切换到下一个域名
                    VIULogger.water(VIULogger.ERROR, "CoreData", "current domain no valid address,find next domain");

                    // Wraps around, so failing in the last of three entities (i = 2) moves to
                    // index (2 + 1) % 3 = 0. With a single entity, the same entity is tried again
                    // through useDomainEntity.
                    DomainParseEntity nextEntity = checkEntitiesCopy.get((i + 1) % checkEntitiesCopy.size());
                    VIULogger.water(VIULogger.WATER, "CoreData", nextEntity.toString());
                    useDomainEntity(nextEntity, checkBeEntity);
                    return;
                }
            }

        }

        //如果没找到任何在用地址，走记录中的DomainParseEntity第一条
        DomainParseEntity firstEntity = checkEntitiesCopy.get(0);
        VIULogger.water(VIULogger.WATER, "CoreData", "first get domain resource " + firstEntity.toString());
        useDomainEntity(firstEntity, checkBeEntity);
    }

    /**
     * Makes the given entity current and picks one of its addresses. A null entity, or one without
     * statuses, only logs "entity null". If no address qualifies, it logs the entity and changes
     * no host IP or current entity.
     */
    private void useDomainEntity(DomainParseEntity firstNoValidEntity, boolean checkBeEntity) {
        String tipContent;
        if (firstNoValidEntity == null
                || firstNoValidEntity.mAddressUseStatuses == null
                || firstNoValidEntity.mAddressUseStatuses.size() == 0) {
            tipContent = "entity null";
        } else {

            //优先使用域名
            AddressUseStatus tryDomainStatus = getAddressByType(firstNoValidEntity.mAddressUseStatuses, AddressUseStatus.ConnectType.domain);
            // On the BE side only, a domain status flagged disabled is taken as the address in
            // use, ahead of the IP entries. For LS entities this step is skipped.
            if (tryDomainStatus.isDisable() && checkBeEntity) {
                tryDomainStatus.setInUse(true);
                setHostIpByMode(tryDomainStatus.getAddress(), checkBeEntity);
                //记录当前使用的域名条目
                if (checkBeEntity) {
                    setDomainEntity(firstNoValidEntity);
                    setBeSocketPort(firstNoValidEntity.getPort());
                } else {
                    setLsDomainEntity(firstNoValidEntity);
                }
                return;
            }

            // Walks the statuses in list order, ignoring the domain entry. The first that is not
            // disabled and has a non-empty address becomes in use, which for addDomainAddress
            // entities means IPv6 before IPv4.
            for (int k = 0; k < firstNoValidEntity.mAddressUseStatuses.size(); k++) {
                AddressUseStatus tryStatus = firstNoValidEntity.mAddressUseStatuses.get(k);
                if (tryStatus.getConnectType() == AddressUseStatus.ConnectType.domain) {
                    //不再使用域名
                    continue;
                }
                if (!tryStatus.isDisable() && !TextUtils.isEmpty(tryStatus.getAddress())) {
                    tryStatus.setInUse(true);
                    VIULogger.water(VIULogger.WATER, "CoreData", "use ip resource " + tryStatus);

                    setHostIpByMode(tryStatus.getAddress(), checkBeEntity);
                    //记录当前使用的域名条目
                    if (checkBeEntity) {
                        setDomainEntity(firstNoValidEntity);
                        setBeSocketPort(firstNoValidEntity.getPort());
                    } else {
                        setLsDomainEntity(firstNoValidEntity);
                    }
                    return;
                }
            }

            tipContent = "domain no valid address :" + firstNoValidEntity.toString();
        }
        VIULogger.water(VIULogger.WATER, "CoreData", tipContent);
    }

    /**
     * Logs only a non-empty list but stores any value, null included, which hasIpv6InBeAddress and
     * the other BE checks then read as "no data".
     */
    public void setBeParseEntities(CopyOnWriteArrayList<DomainParseEntity> beParseEntities) {
        if (beParseEntities != null && beParseEntities.size() > 0) {
            VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setBeParseEntities=" + beParseEntities);
        }
        this.beParseEntities = beParseEntities;
    }

    public void setDomainRetrying(boolean domainRetrying) {
        this.domainRetrying = domainRetrying;
    }

    public boolean isDomainRetrying() {
        return domainRetrying;
    }

    /**
     * Differs from buildJoystickUrl only in the page chosen. The test environment always gets the
     * plain v3 page. Otherwise a touch joystick gets the v3Touch page, served from the test or
     * product path depending on whether the debug testConfig is 1.
     */
    public String buildJoystickUrlWithTouch(int padID, String reconnectInfo, boolean isNewInterface) {
        String url;
        if (NetApiConfig.getInstance().isTestEnvironment()) {
            url = "https://webgame.example/lightplay/joystick/test/index.html#/v3";
        } else {
            if (NetApiConfig.getInstance().isTouchJoystick()) {
                if (DataCenter.getInstance().getDebugSettings().testConfig == 1) {
                    url = "https://webgame.example/lightplay/joystick/test/index.html#/v3Touch";
                } else {
                    url = "https://webgame.example/lightplay/joystick/product/index.html#/v3Touch";
                }
            } else {
                url = "https://webgame.example/lightplay/joystick/product/index.html#/v3";
            }
        }

        if (isNewInterface) {
            return buildJoystickParams(padID, reconnectInfo);
        }

        String params = "?add=" + SystemUtils.encodeBase64Url(NetApiConfig.getInstance().getRegion()) +
                "&port=" + SystemUtils.encodeBase64Url(NetApiConfig.getInstance().getPort() + "") +
                "&vPadId=" + SystemUtils.encodeBase64Url(padID + "") +
                "&gid=" + SystemUtils.encodeBase64Url(getUGameId() + "") +
                "&env=" + SystemUtils.encodeBase64Url(getEnvType() + "")
                + "&flowId=" + SystemUtils.encodeBase64Url(getFlowId())
                + "&uuid=" + SystemUtils.encodeBase64Url(DataCenter.getInstance().getSettings().uuid)
                + "&aToken=" + SystemUtils.encodeBase64Url(DataCenter.getInstance().getSettings().appToken)
                +  "&vPadCert=" + SystemUtils.encodeBase64Url(reconnectInfo)
                + "&isH5=" + SystemUtils.encodeBase64Url(DataCenter.getInstance().getSettings().isH5 + "");
        return NetApiConfig.fixedHost(url) + params;
    }

    /**
     * Clears only the ids, limits, session URL and address lists named here. gameId goes to -1
     * rather than its initial 0, and fields such as uGameId, sessionKey, the connection flags and
     * the current LS and BE entities keep their values.
     */
    public void resetSession() {
        uid = "";
        gameId = -1;
        flowId = "";
        vimId = 0;
        leftChargeTime = Integer.MAX_VALUE;
        holdDuration = Integer.MAX_VALUE;
        idleDuration = Integer.MAX_VALUE;
        elapsedTime = 0;
        sessionUrl = "";
        ipStrings = null;
        lsParseEntities = null;
        beParseEntities = null;

    }

    /**
     * The field is updated before VIULogger.refreshParams runs, the same order setFlowId uses.
     */
    public void setGameId(int gameID) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setGameID=" + gameID);
        this.gameId = gameID;
        VIULogger.refreshParams();
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Synchronized so that the entity and the portConfig and stream port derived from it are
     * replaced together. A null entity is passed on to PortConfigFactory.create.
     */
    public synchronized void setLsDomainEntity(DomainParseEntity lsDomainEntity) {
        VIULogger.water(VIULogger.DEBUG, "LsLaunch", "setLsDomainParseEntity: " + lsDomainEntity);
        this.lsDomainEntity = lsDomainEntity;
        portConfig = PortConfigFactory.create(lsDomainEntity);
        setStreamPort(lsDomainEntity == null ? 0 : lsDomainEntity.getPort());
    }

    public void setSessionUrl(String sessionUrl) {
        this.sessionUrl = sessionUrl;
    }

    /**
     * Logs only a non-empty list but stores any value. A null list makes switchToNextLsAddress
     * return early and isLsAddressExhausted return true.
     */
    public void setLsParseEntities(CopyOnWriteArrayList<DomainParseEntity> lsParseEntities) {
        if (lsParseEntities != null && lsParseEntities.size() > 0) {
            VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setLSParseEntities=" + lsParseEntities);
        }

        this.lsParseEntities = lsParseEntities;
    }

    /**
     * startRenderTimerIfIdle runs before the flag is written, so it still sees the old flags. The
     * timer therefore starts only on the first call made while neither sessionReady nor
     * sessionStarted is set, even when the value passed is false.
     */
    public void setSessionStarted(boolean started) {
        startRenderTimerIfIdle();
        this.sessionStarted = started;
    }

    /**
     * The first status marked in use, searching the entities in order, decides the answer: true
     * only if that status is IPv6. A list with no status in use gives false.
     */
    public boolean hasIpv6InUse(List<DomainParseEntity> list) {
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            DomainParseEntity entity = list.get(i);
            if (entity == null) {
                continue;
            }

            CopyOnWriteArrayList<AddressUseStatus> addressUseStatuses = entity.mAddressUseStatuses;
            if (addressUseStatuses == null) {
                continue;
            }

            for (int j = 0; j < addressUseStatuses.size(); j++) {
                AddressUseStatus statusItem = addressUseStatuses.get(j);
                if (statusItem.isInUse()) {
                    return statusItem.getConnectType() == AddressUseStatus.ConnectType.ipv6;
                }
            }
        }

        return false;
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    /**
     * Sets the BE host IP to the empty string rather than null.
     */
    public void clearBeHostIp() {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> clearBeHostIp");
        this.beHostIp = "";
    }

    public void setUGameId(int uGameId) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setuGameID=" + uGameId);
        this.uGameId = uGameId;
    }

    public void setTotalGamePadNum(long num) {
        VIULogger.water(VIULogger.WATER, "CoreData", "API-> setTotalGamePadNum=" + num);
        this.totalGamePadNum = num;
    }

    /**
     * Logs every call, but an empty or null id leaves the previous value in place. setASessionId
     * and setVSessionId follow the same rule.
     */
    public void setControlSessionId(String controlSessionId) {
        VIULogger.water(VIULogger.WATER, "CoreData", "API-> setControlSessionId=" + controlSessionId);
        if (!TextUtils.isEmpty(controlSessionId)) {
            this.controlSessionId = controlSessionId;
        }
    }

    /**
     * A non-empty list recomputes firstDefaultIndex through findFirstVpadId and switches off video
     * downlink processing in the shared settings, not in this object's own flag. An empty list
     * keeps the old firstDefaultIndex but still empties padInfoList.
     */
    public void setPadInfoList(List<Zennorio.PadInfo> padInfoList) {
        if (padInfoList != null && padInfoList.size() != 0) {
            firstDefaultIndex = findFirstVpadId(padInfoList);
            DataCenter.getInstance().getSettings().setVideoDownlinkProcess(false);
            VIULogger.water(VIULogger.WATER, "CoreData", "set padInfoList:" + padInfoList.size() + " first value:" + firstDefaultIndex);
        }
        // Contents are replaced in place rather than the field being reassigned, keeping the
        // instance that getPadInfoList hands out.
        this.padInfoList.clear();
        this.padInfoList.addAll(padInfoList);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Drops only the address lists; the current LS and BE entities and the host IPs stay set.
     */
    public void clearDomainLists() {
        ipStrings = null;
        beParseEntities = null;
        lsParseEntities = null;
    }

    public void setAreaType(int areaType) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setAreaType=" + areaType);
        this.areaType = areaType;
    }

    public void setVimId(long vimId) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setVimID=" + vimId);
        this.vimId = vimId;
    }

    public void setControllerGamePadUrl(String controllerGamePadUrl) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setControllerGamePadUrl=" + controllerGamePadUrl);
        this.controllerGamePadUrl = controllerGamePadUrl;
    }

    public void setSceneWindows(List<LsLaunchRspEntity.SceneWindowsExBean> sceneWindows) {
        this.sceneWindows = sceneWindows;
    }

    /**
     * Like setSessionStarted, the idle check runs before the flag changes, so only the first
     * transition from an idle session starts the timer.
     */
    public void setSessionReady(boolean sessionReady) {
        startRenderTimerIfIdle();
        this.sessionReady = sessionReady;
    }

    public boolean isSessionReady() {
        return sessionReady;
    }

    public void switchToNextBeAddress() {
        switchToNextAddress(getBeParseEntities(), true);
    }

    void setBeSocketPort(int beSocketPort) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setBeSocketPort=" + beSocketPort);
        this.beSocketPort = beSocketPort;
    }

    public void setResourceTag(String resourceTag) {
        this.resourceTag = resourceTag;
    }

    public void setAudioDownlinkProcess(boolean enableAudioDownlinkProcess) {
        VIULogger.water(VIULogger.WATER, "CoreData", "API-> setEnableAudioDownlinkProcess=" + enableAudioDownlinkProcess);
        this.audioDownlinkProcess = enableAudioDownlinkProcess;
    }

    public boolean isAudioDownlinkProcess() {
        return audioDownlinkProcess;
    }

    public void switchToNextLsAddress() {
        switchToNextAddress(getLsParseEntities(), false);
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * A null id is ignored, but an empty string is stored; the next getFlowId then generates a new
     * id.
     */
    public void setFlowId(String flowId) {
        if (flowId != null) {
            this.flowId = flowId;
            VIULogger.refreshParams();
            VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setFlowID=" + flowId);
        }
    }

    public void setVideoDownlinkProcess(boolean enableVideoDownlinkProcess) {
        VIULogger.water(VIULogger.WATER, "CoreData", "API-> setEnableVideoDownlinkProcess=" + enableVideoDownlinkProcess);
        this.videoDownlinkProcess = enableVideoDownlinkProcess;
    }

    public boolean isVideoDownlinkProcess() {
        return videoDownlinkProcess;
    }

    public int getRenderDelay() {
        return renderDelay;
    }

    public void setCacheRotate(int cacheRotate) {
        VIULogger.water(VIULogger.WATER, "CoreData", "setCacheRotate:" + cacheRotate);
        this.cacheRotate = cacheRotate;
    }

    public void setFlowSessionId(String flowSessionId) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setFlowSessionID=" + flowSessionId);
        this.flowSessionId = flowSessionId;
    }

    /**
     * Logs and stores only when the value changes, so repeated calls with the same value are
     * silent.
     */
    public void setUseH265(boolean useH265) {
        if (this.useH265 != useH265) {
            VIULogger.water(VIULogger.WATER, "DataCenter", "API-> CoreData->setH265=" + useH265);
            this.useH265 = useH265;
        }
    }

    /**
     * Finds the first entity that has a status in use and answers whether that entity carries a
     * non-empty IPv6 address, whichever type is actually in use. Without any status in use, the
     * result is false.
     */
    public boolean hasIpv6InBeAddress() {
        List<DomainParseEntity> list = getBeParseEntities();
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            DomainParseEntity entity = list.get(i);
            if (entity == null) {
                continue;
            }

            CopyOnWriteArrayList<AddressUseStatus> addressUseStatuses = entity.mAddressUseStatuses;
            if (addressUseStatuses == null) {
                continue;
            }

            for (int j = 0; j < addressUseStatuses.size(); j++) {
                AddressUseStatus statusItem = addressUseStatuses.get(j);
                if (statusItem.isInUse()) {
                    AddressUseStatus ipv6Status = getAddressByType(addressUseStatuses, AddressUseStatus.ConnectType.ipv6);
                    return !TextUtils.isEmpty(ipv6Status.getAddress());
                }
            }
        }

        return false;
    }

    public int getGameId() {
        return gameId;
    }

    public void setDefaultTvMouseMode(int defaultTvMouseMode) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setDefault_tv_mouse_mode=" + defaultTvMouseMode);
        this.defaultTvMouseMode = defaultTvMouseMode;
    }

    /**
     * Stores the raw text and then tries to read an orientation from it. Text that does not parse
     * as JSON is only printed, and the orientation stays as it was.
     */
    public void setGameInfo(String gameInfo) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setGameInfo=" + gameInfo);
        this.gameInfo = gameInfo;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            // Once the orientation has been set through the orientation call, the game info no
            // longer overrides it.
            if (DataCenter.getInstance().getStreamState().hasCalledOrientation) {
                VIULogger.water(VIULogger.WATER, "CoreData", "has called setOrientation interface，be Orientation is invalid");
                return;
            }

            // optInt returns 0 for a missing key, so only an explicit 1 gives portrait; 0, 2 or no
            // key all give landscape.
            int portrait = jsonObject.optInt("portrait");
            DataCenter.getInstance().getStreamState().setOrientation(portrait == 1 ? PlayOrientation.PORTRAIT : PlayOrientation.LANDSCAPE);
        }
    }

    public void setKeyboardStatusReported(boolean keyboardStatusReported) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setHasReportKeyBoardStatus=" + keyboardStatusReported);
        this.keyboardStatusReported = keyboardStatusReported;
    }

    public boolean isKeyboardStatusReported() {
        return keyboardStatusReported;
    }

    public int getUGameId() {
        return uGameId;
    }

    public void setGamePath(String gamePath) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setGamePath=" + gamePath);
        this.gamePath = gamePath;
    }

    public void setDirectConnect(boolean directConnect) {
        this.directConnect = directConnect;
    }

    public void setCacheDuration(int cacheTime) {
        cacheDuration = cacheTime;
    }

    public boolean isLsConnected() {
        return lsConnected;
    }

    public int getAreaType() {
        return areaType;
    }

    void setLsHostIp(String lsHostIp) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setLsHostIp=" + lsHostIp);
        this.lsHostIp = lsHostIp;
    }

    public void setLsConnected(boolean lsConnected) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setLSConnected=" + lsConnected);
        this.lsConnected = lsConnected;
    }

    public void setMaxFps(int maxFps) {
        this.maxFps = maxFps;
    }

    /**
     * True only when the in-use LS status is IPv4 and the same entity has an IPv6 address that is
     * non-empty and not disabled. The first status found in use decides, and a missing entity or
     * status list gives false.
     */
    public boolean isIpv4WithIpv6Backup() {
        DomainParseEntity lsEntity = getLsDomainEntity();
        if (lsEntity != null) {
            CopyOnWriteArrayList<AddressUseStatus> addressUseStatusList = lsEntity.mAddressUseStatuses;
            if (addressUseStatusList != null) {
                for (int i = 0; i < addressUseStatusList.size(); i++) {
                    AddressUseStatus statusItem = addressUseStatusList.get(i);
                    if (statusItem.isInUse()) {
                        AddressUseStatus ipv6Status = getAddressByType(addressUseStatusList, AddressUseStatus.ConnectType.ipv6);
                        return statusItem.getConnectType() == AddressUseStatus.ConnectType.ipv4
                                && !TextUtils.isEmpty(ipv6Status.getAddress())
                                && !ipv6Status.isDisable();
                    }
                }
            }
        }
        return false;
    }

    public DomainParseEntity getDomainEntity() {
        return domainEntity;
    }

    public void setResourceDomain(String resourceDomain) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> resourceDomain=" + resourceDomain);
        this.resourceDomain = resourceDomain;
    }

    public void setLaunchSuccess(boolean launchSuccess) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setLaunchSuccess=" + launchSuccess);
        this.launchSuccess = launchSuccess;
    }

    public void setLaunchRetryCount(int launchRetryCount) {
        this.launchRetryCount = launchRetryCount;
    }

    public boolean isLaunchSuccess() {
        return launchSuccess;
    }

    public String getBeHostIp() {
        return beHostIp;
    }

    public void setDirectIpAddress(String directIpAddress) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setDirectIpAddress=" + directIpAddress);
        this.directIpAddress = directIpAddress;
    }

    public void setCheckLsDomain(boolean checkLsDomain) {
        this.checkLsDomain = checkLsDomain;
    }

    public void setHoldDuration(int holdDuration) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setHoldDuration=" + holdDuration);
        this.holdDuration = holdDuration;
    }

    // 当前LS条目为列表最后一条时，有地址在用或无地址可用返回true
    public boolean isLsAddressExhausted() {
        CopyOnWriteArrayList<DomainParseEntity> lsEntityArray = lsParseEntities;
        if (lsEntityArray == null || lsEntityArray.size() == 0) {
            return true;
        }

        // An empty or null LS list counts as exhausted. Otherwise the current entity is compared
        // by identity with the last entry, so an equal but different object is not treated as the
        // last one.
        CopyOnWriteArrayList<DomainParseEntity> checkEntities = lsParseEntities;
        if (!checkLsDomain || lsDomainEntity == null || checkEntities.get(checkEntities.size() - 1) != lsDomainEntity) {
            return false;
        }
        // For the last entity, a missing or empty status list, or any status still in use, returns
        // true; a last entity whose statuses are all idle returns false.
        CopyOnWriteArrayList<AddressUseStatus> addressUseStatusList = lsDomainEntity.mAddressUseStatuses;

        if (addressUseStatusList == null || addressUseStatusList.size() == 0) {
            return true;
        }

        for (AddressUseStatus addressUseStatus : addressUseStatusList) {
            if (addressUseStatus.isInUse()) {
                return true;
            }
        }

        return false;
    }

    public int getBeSocketPort() {
        return beSocketPort;
    }

    public void setStreamPort(int streamPort) {
        this.streamPort = streamPort;
    }

    /**
     * An empty or null key is replaced by 10 random alphanumeric characters, so after this call
     * hasSessionKey is always true.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = TextUtils.isEmpty(sessionKey) ? SystemUtils.randomAlphanumeric(10) : sessionKey;
    }

    public void setRenderTimeout(boolean renderTimeout) {
        this.renderTimeout = renderTimeout;
    }

    /**
     * The first entity that has a status in use decides: the result is whether that entity's
     * domain status is disabled. An entity without a domain status yields the default from
     * getAddressByType.
     */
    public boolean isBeDomainDisabledInUse() {
        List<DomainParseEntity> list = getBeParseEntities();
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            DomainParseEntity entity = list.get(i);
            if (entity == null) {
                continue;
            }

            CopyOnWriteArrayList<AddressUseStatus> addressUseStatuses = entity.mAddressUseStatuses;
            if (addressUseStatuses == null) {
                continue;
            }

            for (int j = 0; j < addressUseStatuses.size(); j++) {
                AddressUseStatus statusItem = addressUseStatuses.get(j);
                if (statusItem.isInUse()) {
                    AddressUseStatus domainStatus = getAddressByType(addressUseStatuses, AddressUseStatus.ConnectType.domain);
                    return domainStatus.isDisable();
                }
            }
        }

        return false;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setUid(String uid) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setUID=" + uid);
        this.uid = uid;
    }

    public void setSpecialMode(boolean specialMode) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setSpecialMode=" + specialMode);
        this.specialMode = specialMode;
    }

    public void setIdleDuration(int idleDuration) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setIdleDuration=" + idleDuration);
        this.idleDuration = idleDuration;
    }

    /**
     * Reads the current LS entity's domain status. Without a current entity the answer is false,
     * and without a domain entry it is the disable flag of a fresh default status.
     */
    public boolean isDomainDisabled() {
        DomainParseEntity lsEntity = getLsDomainEntity();
        if (lsEntity != null) {
            AddressUseStatus domainStatus = getAddressByType(lsEntity.mAddressUseStatuses, AddressUseStatus.ConnectType.domain);
            return domainStatus.isDisable();
        }

        return false;
    }

    public int getCacheRotate() {
        return cacheRotate;
    }

    public void setASessionId(String aSessionId) {
        VIULogger.water(VIULogger.WATER, "CoreData", "API-> setaSessionId=" + aSessionId);
        if (!TextUtils.isEmpty(aSessionId)) {
            this.aSessionId = aSessionId;
        }
    }

    public void setStartChangeCodec(boolean startChangeCodec) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setStartChangeCodec=" + startChangeCodec);
        this.startChangeCodec = startChangeCodec;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    /**
     * True only when the LS IPv6 status is disabled and also has an address, so an IPv6 entry that
     * never had an address does not count as disabled.
     */
    public boolean isIpv6Disabled() {
        DomainParseEntity lsEntity = getLsDomainEntity();
        if (lsEntity != null) {
            AddressUseStatus ipv6Status = getAddressByType(lsEntity.mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6);
            return ipv6Status != null && ipv6Status.isDisable() && !TextUtils.isEmpty(ipv6Status.getAddress());
        }

        return false;
    }

    public String getControlSessionId() {
        return controlSessionId;
    }

    public void setLeftChargeTime(int leftChargeTime) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setLeftChargeTime=" + leftChargeTime);
        this.leftChargeTime = leftChargeTime;
    }

    public void setVSessionId(String vSessionId) {
        VIULogger.water(VIULogger.WATER, "CoreData", "API-> setvSessionId=" + vSessionId);
        if (!TextUtils.isEmpty(vSessionId)) {
            this.vSessionId = vSessionId;
        }
    }

    public void setWebsocketConnected(boolean websocketConnected) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setWebsocketConnect=" + websocketConnected);
        this.websocketConnected = websocketConnected;
    }

    public boolean isRenderTimeout() {
        return renderTimeout;
    }

    public String getResourceTag() {
        return resourceTag;
    }

    public void setPadCount(int padCount) {
        this.padCount = padCount;
    }

    /**
     * Checked by startRenderTimerIfIdle: once either flag is set, later ready or started calls do
     * not start another timer.
     */
    public boolean isSessionActive() {
        return sessionStarted || sessionReady;
    }

    public int getDefaultTvMouseMode() {
        return defaultTvMouseMode;
    }

    public void setSessionMode(int sessionMode) {
        this.sessionMode = sessionMode;
    }

    public boolean isStartChangeCodec() {
        return startChangeCodec;
    }

    public CopyOnWriteArrayList<DomainParseEntity> getBeParseEntities() {
        return beParseEntities;
    }

    public void setDirectPort(int directPort) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setDirectPort=" + directPort);
        this.directPort = directPort;
    }

    public boolean hasIpv6InBeEntities() {
        List<DomainParseEntity> sourceEntities = getBeParseEntities();
        return hasIpv6InUse(sourceEntities);
    }

    public CopyOnWriteArrayList<DomainParseEntity> getLsParseEntities() {
        return lsParseEntities;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public boolean hasIpv6InLsEntities() {
        List<DomainParseEntity> sourceEntities = getLsParseEntities();
        return hasIpv6InUse(sourceEntities);
    }

    public int getCacheDuration() {
        return cacheDuration;
    }

    public void setBitrateLimit(int bitrateLimit) {
        this.bitrateLimit = bitrateLimit;
    }

    public boolean isWebsocketConnected() {
        return websocketConnected;
    }

    /**
     * Reads the flag and index from the LS session in DataCenter rather than from this object. A
     * negative index names the codec from useH265; 0 to 5 index the array, so 3 gives "VP9";
     * anything above 5 gives "UNKNOWN".
     */
    public String getCodecName() {
        boolean h265 = DataCenter.getInstance().getLsSession().useH265;
        int codecId = DataCenter.getInstance().getLsSession().getMaxFps();
        if (codecId < 0) {
            return h265 ? "H265" : "H264";
        } else if (codecId > 5) {
            return "UNKNOWN";
        } else {
            String[] codecNames = {"H264", "H265", "VP8", "VP9", "FAKE264", "AV1"};
            return codecNames[codecId];
        }
    }

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    /**
     * Marks every LS status as not in use, so the next switchToNextLsAddress finds nothing in use
     * and starts again from the first entity. Entries in the list must be non-null; the BE list is
     * left as it is.
     */
    public void clearInUseFlags() {
        List<DomainParseEntity> list = getLsParseEntities();
        if (list == null) {
            return;
        }
        for (DomainParseEntity entity : list) {
            if (entity.mAddressUseStatuses != null && entity.mAddressUseStatuses.size() > 0) {
                for (AddressUseStatus addressUseStatus : entity.mAddressUseStatuses) {
                    addressUseStatus.setInUse(false);
                }
            }
        }
    }

    /**
     * Returns 2 when the union v3 API is in use and 1 otherwise; the legacy joystick URLs send
     * this value as env.
     */
    public int getEnvType() {
        return NetApiConfig.getInstance().usesUnionV3() ? 2 : 1;
    }

    /**
     * The smallest of the idle, hold and charge limits. Unset limits stay at Integer.MAX_VALUE and
     * never win, so with idle 300, hold unset and charge 120 the result is 120; with all unset it
     * is Integer.MAX_VALUE.
     */
    public int getMinRemaining() {
        int packTime = Math.min(idleDuration, holdDuration);
        packTime = Math.min(packTime, leftChargeTime);
        return packTime;
    }

    public void setVpadCapability(int vpadCapability) {
        VIULogger.water(VIULogger.WATER, "CoreData", "API-> setVpadCapability=" + vpadCapability);
        this.vpadCapability = vpadCapability;
    }

    /**
     * With timerSeconds at 0, the check and report happen at once on the calling thread. Otherwise
     * a "game frame" timeout is registered and the same check runs when it fires.
     */
    public void startRenderTimer() {
        VIULogger.water(VIULogger.WATER, "CoreData", "startRR2Timer: " + timerSeconds);
        if (timerSeconds == 0) {
            // The timer report is posted, and renderTimeout set, only if neither render report has
            // been posted yet, so a render already reported by the control path suppresses it.
            if (!AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)
                    && !AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2)) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2);
                renderTimeout = true;
            }
        } else {
            // Multiplying by 1000L makes the product a long, so a large seconds value cannot
            // overflow int; for example 5 seconds becomes 5000 ms.
            TimeoutManager.getInstance().register("game frame", timerSeconds * 1000L, new TimeoutCallback() {
                @Override
                public void onTimeout(String tag, long delay) {

                    if (!AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)
                            && !AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2)) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2);
                        renderTimeout = true;
                    }
                }
            });
        }
    }

    public int getMaxFps() {
        return maxFps;
    }

    public void setTimerSeconds(int timerSeconds) {
        this.timerSeconds = timerSeconds;
    }

    public long getFirstDefaultIndex() {
        return firstDefaultIndex;
    }

    /**
     * Only limits that are set and still positive are lowered. A limit can go below zero once, for
     * example 3 minus 5 gives -2, and after that it is no longer positive and stops changing.
     */
    public void reduceTimers(int delta) {
        if (idleDuration != Integer.MAX_VALUE && idleDuration > 0) {
            idleDuration -= delta;
        }

        if (holdDuration != Integer.MAX_VALUE && holdDuration > 0) {
            holdDuration -= delta;
        }

        if (leftChargeTime != Integer.MAX_VALUE && leftChargeTime > 0) {
            leftChargeTime -= delta;
        }
    }

    /**
     * Generates and stores "0_" plus 12 random alphanumeric characters when the id is empty. Going
     * through setFlowId also refreshes the logger parameters, and later calls return the same id
     * until resetSession clears it.
     */
    public String getFlowId() {
        if (TextUtils.isEmpty(flowId)) {
            setFlowId("0_" + SystemUtils.randomAlphanumeric(12));//生成flowID
        }
        return flowId;
    }

    // ---- values of the running session, from the union apply, the BE and the stream server ----
    public String sessionId = "";
    public String chargeId = "";
    public String controlInfoUrl = "";
    public String idc = "";
    public String controllerRsp = "";
    public String cSessionId = "";
    public int gid;
    public int roomId;
    public int bizType;
    public int addressType;
    public int mouseMode;
    public int timeoutStatus;
    public int queueRank;
    public int encodeFormat;
    public int sharpRatio;
    public int supportInputAudio;
    public int gameServerType;
    public int supportMultiTouch;
    public int srLevel;
    public int finalCodec;
    public int videoCodec;
    public int maxVpadNum;
    public int enableAvUpbound;
    public int remainIdleDuration;
    public long leftDuration;
    public long vpadId;
    public long controlVPadId;
    public long controlUserId;
    public boolean initByParams;
    public boolean stateSyncSent;
    public boolean connectionIdentity;
    public boolean readyRender2;
    public boolean readyRenderBe;
    public boolean endStreamGsm;
    public boolean endStreamBe;
    public boolean netSupportIpv6;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * setSessionKey never leaves the key empty, so false here means the key is still at its
     * initial value or was cleared by a direct field write.
     */
    public boolean hasSessionKey() {
        return !TextUtils.isEmpty(sessionKey);
    }

    public void setChargeId(String chargeId) {
        this.chargeId = chargeId;
    }

    public void setControlInfoUrl(String controlInfoUrl) {
        this.controlInfoUrl = controlInfoUrl;
    }

    public String getIdc() {
        return idc;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public String getControllerRsp() {
        return controllerRsp;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public void setMouseMode(int mouseMode) {
        this.mouseMode = mouseMode;
    }

    public void setTimeoutStatus(int timeoutStatus) {
        this.timeoutStatus = timeoutStatus;
    }

    public int getEncodeFormat() {
        return encodeFormat;
    }

    public void setEncodeFormat(int encodeFormat) {
        this.encodeFormat = encodeFormat;
    }

    public int getSharpRatio() {
        return sharpRatio;
    }

    public long getLeftDuration() {
        return leftDuration;
    }

    public void setLeftDuration(long leftDuration) {
        this.leftDuration = leftDuration;
    }

    public void setRemainIdleDuration(int remainIdleDuration) {
        this.remainIdleDuration = remainIdleDuration;
    }

    public void setVpadId(long vpadId) {
        this.vpadId = vpadId;
    }

    public long getControlVPadId() {
        return controlVPadId;
    }

    public void setControlVPadId(long controlVPadId) {
        this.controlVPadId = controlVPadId;
    }

    public void setControlUserId(long controlUserId) {
        this.controlUserId = controlUserId;
    }

    public void setInitByParams(boolean initByParams) {
        this.initByParams = initByParams;
    }

    public boolean isStateSyncSent() {
        return stateSyncSent;
    }

    public void setStateSyncSent(boolean stateSyncSent) {
        this.stateSyncSent = stateSyncSent;
    }

    /**
     * Returns the public field as it is; this class never assigns it, so it stays false unless set
     * from outside.
     */
    public boolean useConnectionIdentity() {
        return connectionIdentity;
    }

    /**
     * The ready-render notice (stream server or session) is the session's ready flag.
     */
    public void setReadyRender(boolean readyRender) {
        setSessionReady(readyRender);
    }

    /**
     * Shares its flag with isSessionReady, since setReadyRender writes through setSessionReady.
     */
    public boolean isReadyRenderGsm() {
        return sessionReady;
    }

    public void setReadyRender2(boolean readyRender2) {
        this.readyRender2 = readyRender2;
    }

    public void setReadyRenderBe(boolean readyRenderBe) {
        this.readyRenderBe = readyRenderBe;
    }

    public boolean isReadyRenderBe() {
        return readyRenderBe;
    }

    /**
     * The game's first frame is up once the stream server sent ready-render-2, or its timer ran
     * out (startRenderTimer).
     */
    public boolean isFirstFrameReady() {
        return readyRender2 || renderTimeout;
    }

    public void setControlEndStream(boolean endStream) {
        this.endStreamGsm = endStream;
    }

    public boolean isEndStreamGsm() {
        return endStreamGsm;
    }

    public void setAccEndStream(boolean endStream) {
        this.endStreamBe = endStream;
    }

    public boolean isEndStreamBe() {
        return endStreamBe;
    }

    public boolean isNetSupportIpv6() {
        return netSupportIpv6;
    }

    public int getSessionMode() {
        return sessionMode;
    }

    public void setCSessionId(String cSessionId) {
        this.cSessionId = cSessionId;
    }

    public String getCSessionId() {
        return cSessionId;
    }

    /**
     * The launch answer's wait after the first ready-render is the render timer's time.
     */
    public void setWaitSecondsAfterRR1(int waitSecondsAfterRR1) {
        setTimerSeconds(waitSecondsAfterRR1);
    }

    public void setSupportInputAudio(int supportInputAudio) {
        this.supportInputAudio = supportInputAudio;
    }

    public void setGameServerType(int gameServerType) {
        this.gameServerType = gameServerType;
    }

    public void setSupportMultiTouch(int supportMultiTouch) {
        this.supportMultiTouch = supportMultiTouch;
    }

    /**
     * Returns the raw value stored by setSupportMultiTouch, with no mapping.
     */
    public int getMultiTouchType() {
        return supportMultiTouch;
    }

    public void setSrLevel(int srLevel) {
        this.srLevel = srLevel;
    }

    public void setFinalCodec(int finalCodec) {
        this.finalCodec = finalCodec;
    }

    public void setVideoCodec(int videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setMaxVpadNum(int maxVpadNum) {
        this.maxVpadNum = maxVpadNum;
    }

    /**
     * Returns the value from setMaxVpadNum unchanged; it is separate from padCount and
     * totalGamePadNum.
     */
    public int getMaxPadCount() {
        return maxVpadNum;
    }

    public int getEnableAvUpbound() {
        return enableAvUpbound;
    }

    public void setEnableAvUpbound(int enableAvUpbound) {
        this.enableAvUpbound = enableAvUpbound;
    }

    /**
     * Only exactly 1 enables audio upstream; 0 and any other value mean disabled.
     */
    public boolean isAudioUpstreamEnabled() {
        return supportInputAudio == 1;
    }

    public int vpadIndex;
    public int zone;
    public String vruid = "";
    public int controllerNumber;
    public String encoderType = "";
    public boolean ipv4DomainParseFailed;
    public boolean ipv4DomainNotExistIpv6;
    public boolean ipv4Ipv6NotConnect;

    /**
     * The fields above and this getter's value are public and are not assigned anywhere in this
     * class, so each getter returns the initial value unless code outside writes the field.
     */
    public int getControllerNumber() {
        return controllerNumber;
    }

    public String getEncoderType() {
        return encoderType;
    }

    public boolean isIpv4DomainParseFailed() {
        return ipv4DomainParseFailed;
    }

    public boolean isIpv4DomainNotExistIpv6() {
        return ipv4DomainNotExistIpv6;
    }

    public boolean isIpv4Ipv6NotConnect() {
        return ipv4Ipv6NotConnect;
    }

    /**
     * The BE sends the VM id as text; a value that is not a number leaves vimId unchanged.
     */
    public void setVmid(String vmid) {
        try {
            setVimId(Long.parseLong(vmid));
        } catch (NumberFormatException e) {
            VIULogger.water(VIULogger.WARN, "DataCenter", "vmid not numeric: " + vmid);
        }
    }

    /**
     * Like getPortSeg, it reads the field once into a local so a concurrent reset cannot clear it
     * mid-call. It returns the full LS port, or 0 when no LS entity is set.
     */
    public int getForwardPort() {
        DomainParseEntity entity = lsDomainEntity;
        return entity == null ? 0 : entity.getPort();
    }


    public String region = "";

    public void setRegion(String region) {
        this.region = region;
    }


    /** The BE's current decode type is 1 (H.265). */
    public boolean isDecodeTypeOne;


    // ---- direct (scan-code) stream connection, handed to the stream engine ----
    public boolean supportH265;
    public String serverAddress = "";
    public String appVersion = "";
    public String gfeVersion = "";
    public String rtspSessionUrl = "";
    public int serverCodecModeSupport;
    public String sessionParams = "";
    public String sessionExtras = "";
    public int streamFlags;

    /**
     * These getters return the public direct-connection fields as they stand; the class never
     * assigns them beyond their initial values.
     */
    public String getServerAddress() {
        return serverAddress;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getGfeVersion() {
        return gfeVersion;
    }

    public String getRtspSessionUrl() {
        return rtspSessionUrl;
    }

    public int getServerCodecModeSupport() {
        return serverCodecModeSupport;
    }

    public String getSessionParams() {
        return sessionParams;
    }

    public String getSessionExtras() {
        return sessionExtras;
    }

    public int getStreamFlags() {
        return streamFlags;
    }
}
