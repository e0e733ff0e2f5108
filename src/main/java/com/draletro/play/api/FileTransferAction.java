package com.draletro.play.api;

public interface FileTransferAction {
    boolean onAction(ActionType type, Object obj);
}
