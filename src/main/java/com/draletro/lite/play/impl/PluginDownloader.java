/*
 * Downloads a file over HTTP to a local path while hashing it, and extracts `.so` and `.dex`
 * entries from a zip archive into a directory. The download streams the response body in 1 KB
 * chunks to the file and into an MD5 digest at the same time. It then compares the hex digest with
 * the expected value and returns 0, 110 on an exception, or 111 when the check fails. Extraction
 * returns the paths it wrote, or null when the archive is missing or any step throws; callers
 * apply their own checks to that list.
 */
package com.draletro.lite.play.impl;

import android.text.TextUtils;

import com.draletro.lite.play.util.ErrorReporter;
import com.draletro.lite.play.util.LiteLogger;
import com.draletro.lite.play.util.PadUtil;
import com.draletro.lite.play.util.PluginInit;
import com.draletro.play.utils.HttpClientHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PluginDownloader {

	private static final String TAG = "Downloader";

	/**
	 * Public entry point; the result codes are those of `downloadFile`.
	 */
	public static int downloadPlugin(String path,
			String url, String jsonMD5) {
		return downloadFile(path, url, jsonMD5);
	}

	/**
	 * 忽略大小写比较字符串
	 */
	public static boolean equalsIgnoreCase(String str1, String str2) {
		// Tolerates null: two nulls count as equal, and a null against a non-null does not.
		return str1 == str2 || (str1 != null && str1.equalsIgnoreCase(str2));
	}

	/**
	 * Returns 0 on success and 110 when any exception occurs during the request or copy. Returns
	 * 111 when no exception occurred but the expected MD5 is empty, the computed one is empty, or
	 * they differ ignoring case.
	 */
	private static int downloadFile(String path, String url, String jsonMd5) {
		int errorCode = 0;
		File dFile = new File(path);
		if (!dFile.getParentFile().exists())
			dFile.getParentFile().mkdirs();
		// Any existing file at this path is removed first, so a failed download leaves a partial
		// or empty file rather than the previous content.
		if (dFile.exists())
			dFile.delete();

		InputStream dStream = null;
		OutputStream fs = null;
		String fileMd5 = null;
		try {
			fs = new FileOutputStream(dFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		OkHttpClient client = HttpClientHolder.getClient(url);
		Request request = new Request.Builder().url(url).build();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			Response resp = client.newCall(request).execute();
			// A non-success response writes nothing to the file and is judged only by the MD5
			// check below.
			if (resp.isSuccessful()) {
				dStream = resp.body().byteStream();
				byte b[] = new byte[1024];
				int j;
				while ((j = dStream.read(b)) != -1) {
					fs.write(b, 0, j);
					digest.update(b, 0, j);
				}
			} else {
				resp.close();
			}
			// Signum 1 keeps the value non-negative, so `toString(16)` gives plain hex with no
			// minus sign, but it also drops leading zeros.
			BigInteger bigInteger = new BigInteger(1, digest.digest());
			fileMd5 = bigInteger.toString(16);
			// left-pad the hex digest to 32 characters
			if (fileMd5.length() < 32) {
				// For example, a digest whose first byte is 0x0a renders as 31 characters, so one
				// padding character is prepended.
				fileMd5 = PadUtil.padding(32 - fileMd5.length()) + fileMd5;
			}

		} catch (Exception e) {
			LiteLogger.debug(TAG, "sdk download failure. exception: " + e.getMessage());
			errorCode = 110;
			ErrorReporter.appendFlowLog("download_err=" + e.getMessage());
			ErrorReporter.appendFlowLog("availableInternalMemorySize=" + PluginInit.getAvailableStorage());
		} finally {
			try {
				if (dStream != null)
					dStream.close();
				if (fs != null)
					fs.close();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReporter.appendFlowLog("download_closeStream_err=" + e.getMessage());
			}
		}
		// Runs only when the download raised nothing, so a 110 is never overwritten by 111.
		if (errorCode == 0 && (TextUtils.isEmpty(jsonMd5) || TextUtils.isEmpty(fileMd5) || !equalsIgnoreCase(jsonMd5, fileMd5))) {
			LiteLogger.debug(TAG, "dFile md5: " + fileMd5 + ", json Md5: " + jsonMd5 + "##");
			ErrorReporter.appendFlowLog("MD5 verification failed because, FileMD5: " + fileMd5 + ", JsonMd5: " + jsonMd5);
			errorCode = 111;
		}
		return errorCode;
	}

	/**
	 * Returns the extracted file paths in archive order. Returns null if the zip file does not
	 * exist or any exception occurs; in that case files already written stay on disk but are not
	 * reported.
	 */
	public static List<String> unzipLibs(String zipFilePath, String targetPath) {
		File zipFile = new File(zipFilePath);
		if (!zipFile.exists()) {
			LiteLogger.debug(TAG, "file not exit: " + zipFilePath);
			return null;
		}

		int resultError = 0;
		File savePath = new File(targetPath);
		if (!savePath.exists())
			savePath.mkdirs();
		ZipFile zf = null;
		List<String> unzipedFiles = new ArrayList<String>();
		try {
			zf = new ZipFile(zipFile);
			Enumeration<ZipEntry> zfes = (Enumeration<ZipEntry>) zf.entries();
			while (zfes.hasMoreElements()) {
				ZipEntry zfe = zfes.nextElement();
				String zfeName = zfe.getName();
				// only .so and .dex entries, skipping paths that escape the target directory
				if (zfeName.contains("../") || !(zfeName.contains(".so") || zfeName.contains(".dex"))) {
					continue;
				}
				// Directory entries pass the filter only when their name contains one of the
				// suffixes; they are created but never added to the result.
				if (zfe.isDirectory()) {
					String dirPath = targetPath + "/" + zfeName;
					new File(dirPath).mkdirs();
				} else {
					File file = new File(targetPath + "/" + zfeName);
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();
					// An existing target is deleted and recreated, so each extraction overwrites
					// the previous copy.
					if (file.exists())
						file.delete();
					file.createNewFile();
					InputStream in = zf.getInputStream(zfe);
					FileOutputStream out = new FileOutputStream(file);
					int c;
					byte buff[] = new byte[2048];
					while ((c = in.read(buff)) != -1) {
						out.write(buff, 0, c);
					}
					unzipedFiles.add(file.getPath());
					out.close();
					in.close();
				}
			}
		} catch (Exception e) {
			resultError = 31;
			ErrorReporter.appendFlowLog("unzip_err=" + e.getMessage());
			LiteLogger.debug(TAG, "sdk unzip failure. exception: " + e.getMessage());
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A partial list is discarded on error, so callers see either the full list or null.
		if (resultError != 0)
			unzipedFiles =null;
		return unzipedFiles;
	}

}
