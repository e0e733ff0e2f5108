package com.privilin.hmcp.beans;

import java.util.List;

/**
 * Answer to the configure action (SDK init): the resolutions the service offers.
 */
public class ConfigureResult extends BaseResult {
    public List<ResolutionInfo> resolutionInfos;
}
