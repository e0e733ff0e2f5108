/*
 * Gathers static hardware and build identifiers from android.os.Build into a DeviceInfoEntity. For
 * the JSON form it also adds screen pixels, screen size in inches and network type from the given
 * Context, then serializes the entity with Gson. describeDevice and getDeviceInfoJson both start
 * from createDeviceInfo, so the Build fields they report are the same; only the JSON path uses the
 * Context.
 */
package com.draletro.play.deviceInfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.utils.NetWorkUtils;

/**
 * @className: DeviceInfoCollector
 * @description: 设备信息采集器
 */
public class DeviceInfoCollector {

	private static String TAG = "DeviceInfo";

	/**
	 * Created lazily by getInstance on first use; the collector holds no per-call state, so every
	 * call reads Build afresh.
	 */
	private static DeviceInfoCollector instance;

	public static DeviceInfoCollector getInstance() {
		if (instance == null) {
			instance = new DeviceInfoCollector();
		}
		return instance;
	}

	public String describeDevice() {
		DeviceInfoEntity deviceInfoEntity = createDeviceInfo();
		// Joins four Build fields with hyphens, e.g. brand A, model B, board C and hardware D give
		// A-B-C-D.
		return deviceInfoEntity.brand + "-" + deviceInfoEntity.model + "-" + deviceInfoEntity.board + "-" + deviceInfoEntity.hardware;
	}

	public String getDeviceInfoJson(Context context) {
		DeviceInfoCollector deviceInfoCollector = DeviceInfoCollector.getInstance();
		DeviceInfoEntity entity = deviceInfoCollector.createDeviceInfo();
		DisplayMetrics displayMetrics = SystemUtils.getDisplayMetrics(context);
		String screenSize = SystemUtils.getRealScreenInches(context);

		// The real-screen size is tried first, and the other measurement is used only when it
		// comes back null or empty. Float.parseFloat below is outside the try, so an unparsable
		// value throws to the caller.
		if (TextUtils.isEmpty(screenSize)) {
			screenSize = SystemUtils.getScreenInches(context);
		}

		entity.resolution_width = displayMetrics.widthPixels;
		entity.resolution_height = displayMetrics.heightPixels;
		entity.screen_size = Float.parseFloat(screenSize);
		String networkDes = NetWorkUtils.getNetType(context);
		// String concatenation turns a null network type into the text null rather than leaving
		// the field null.
		entity.network = "" + networkDes;
		Gson gson = new Gson();
		String json = "";
		try {
			String result = gson.toJson(entity, new TypeToken<DeviceInfoEntity>(){}.getType());
			if (result == null) {
				VIULogger.water(Log.ERROR, TAG, "DeviceInfo null");
			} else {
				json = result;
			}
		} catch (Exception e) {
			VIULogger.water(Log.ERROR, TAG, "deviceInfo to json failed " + e.toString());
		}

		// Empty string when Gson returned null or threw; callers cannot tell the two cases apart.
		return json;
	}

	/**
	 * 采集设备基础信息
	 */
	public DeviceInfoEntity createDeviceInfo() {
		DeviceInfoEntity deviceInfo = new DeviceInfoEntity();
		deviceInfo.board = Build.BOARD; // 主板
		deviceInfo.brand = Build.BRAND; // Android系统定制商
		deviceInfo.cpu = Build.CPU_ABI; // cpu指令集
		deviceInfo.hardware = Build.HARDWARE; // 硬件名
		deviceInfo.model = Build.MODEL; // 手机型号
		deviceInfo.produt = Build.PRODUCT; // 手机设备名
		deviceInfo.manufacturer = Build.MANUFACTURER; // 手机设备厂商
		deviceInfo.sdk = Build.VERSION.SDK; // SDK版本号码
		deviceInfo.os_version = Build.ID; // 系统版本号码
		return deviceInfo;
	}

	/**
	 * Builds a separate entity filled exactly as createDeviceInfo fills its own.
	 */
	public DeviceInfoEntity createDeviceInfoCopy() {
		DeviceInfoEntity deviceInfo = new DeviceInfoEntity();
		deviceInfo.board = Build.BOARD; // 主板
		deviceInfo.brand = Build.BRAND; // Android系统定制商
		deviceInfo.cpu = Build.CPU_ABI; // cpu指令集
		deviceInfo.hardware = Build.HARDWARE; // 硬件名
		deviceInfo.model = Build.MODEL; // 手机型号
		deviceInfo.produt = Build.PRODUCT; // 手机设备名
		deviceInfo.manufacturer = Build.MANUFACTURER; // 手机设备厂商
		deviceInfo.sdk = Build.VERSION.SDK; // SDK版本号码
		deviceInfo.os_version = Build.ID; // 系统版本号码
		return deviceInfo;
	}

}
