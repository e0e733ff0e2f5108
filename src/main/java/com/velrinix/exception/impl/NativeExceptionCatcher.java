/*
 * Loads a native library the first time the class is used, then passes the options and observer to
 * native init. release calls the native release. Both methods return early when loadSuc is false.
 */
package com.velrinix.exception.impl;

import com.velrinix.exception.ExceptionObserver;
import com.velrinix.exception.NativeOptions;

public class NativeExceptionCatcher {
	private static final String TAG = "NativeException";
	private static final String SO_4K = "csky_exc";
	private static final String SO_16K = "csky_exc";
	public static boolean loadSuc = true;
	private NativeOptions mOptions;
	private ExceptionObserver mExcObserver;

	static {
		loadAppropriateLibrary();
	}

	private synchronized static void loadAppropriateLibrary() {
		System.loadLibrary(SO_4K);
	}

	public void init(NativeOptions options, final ExceptionObserver excObs) {
		if (!loadSuc)
			return;

		mOptions = options;
		mExcObserver = excObs;
		nativeInit(options, excObs);
	}

	public void release() {
		if (!loadSuc)
			return;
		nativeRelease();
	}

	private static native void nativeInit(NativeOptions options, final ExceptionObserver excObs);

	private static native void nativeRelease();
}
