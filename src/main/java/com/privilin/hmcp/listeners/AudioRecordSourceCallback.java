package com.privilin.hmcp.listeners;

public interface AudioRecordSourceCallback {
}
