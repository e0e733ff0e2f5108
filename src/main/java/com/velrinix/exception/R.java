package com.velrinix.exception;

public final class R {
    private R() {
    }
}
