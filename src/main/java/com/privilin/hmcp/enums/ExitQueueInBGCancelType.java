package com.privilin.hmcp.enums;

public enum ExitQueueInBGCancelType {
    QUEUE_COMPLETE, BACK_TO_FOREGROUND;
}
