package com.privilin.hmcp.listeners;

public interface StopRecordStreamListener {
}
