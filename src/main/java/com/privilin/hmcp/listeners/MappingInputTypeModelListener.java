package com.privilin.hmcp.listeners;

/**
 * Mostly yes or no queries on the mapping state, plus two actions.
 */
public interface MappingInputTypeModelListener {
    void clearKeyEvent();

    boolean hasBattleMapping();

    boolean hasCurrentButtonMapping();

    boolean hasInputOpMapping();

    boolean hasKeyboardMappingEvent();

    boolean hasMappingEvent();

    boolean isAllowSet();

    boolean isBattle();

    void showMouse(boolean show);
}
