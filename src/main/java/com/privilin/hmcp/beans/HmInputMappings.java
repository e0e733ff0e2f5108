package com.privilin.hmcp.beans;

import java.util.Map;

/**
 * The input-op mapping: for each op value where its view sits, and how far the view moves.
 */
public class HmInputMappings {
    public Map<Integer, HmInputMappingContent> mapping;
    public double viewMoveOffset;
}
