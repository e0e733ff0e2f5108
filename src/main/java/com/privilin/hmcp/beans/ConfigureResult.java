package com.privilin.hmcp.beans;

import java.util.HashMap;
import java.util.List;

/**
 * Answer to the configure action (SDK init): the resolutions the service offers and its config map
 * (meta infos: texts, input mapping, IME and ping settings) that the video view reads.
 */
public class ConfigureResult extends BaseResult {
    /**
     * Either field may be null. HmcpManager then keeps its previous list or map.
     */
    public List<ResolutionInfo> resolutionInfos;
    public HashMap<String, String> metaInfos;
}
