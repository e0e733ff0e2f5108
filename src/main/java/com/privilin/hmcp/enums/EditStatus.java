package com.privilin.hmcp.enums;

/**
 * How an edit ended: restored, saved with or without changes, or exited.
 */
public enum EditStatus {
    EDIT_STATE_RESTORE, EDIT_STATE_MODIFIED_SAVE, EDIT_STATE_NO_MODIFY_SAVE, EDIT_STATE_EXIT;
}
