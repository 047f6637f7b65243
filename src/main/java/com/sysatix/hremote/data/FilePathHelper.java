/*
 * Builds absolute paths for remote code, protocol and update files by joining a root directory
 * with the subfolders defined in GlobalVar; getAbsCodeFilePath("abc") gives root +
 * "/com.rallevia.hremote/remote/abc.xml". The root depends on the fileAtSdCard setting, so
 * ContextWrap must be set up before the first path is requested.
 */
package com.sysatix.hremote.data;

import android.content.Context;

import java.io.File;

public class FilePathHelper {
	private static Context applicationContext;
	private static String absRootDir ;
	/**
	 * The context is stored as given in a static field shared by every static method here.
	 */
	public FilePathHelper(Context context) {
		applicationContext = context;
	}
	
	//########################## 遥控协议的相关文件路径 #######################################//
	public static String getAbsCodeFilePath(String keyValue) {
		return getAbsDirOf(GlobalVar.CONF_CODE_ROOT_DIR) + "/" + keyValue + ".xml";
	}
	public static String getAbsCodeFilePathWithoutxml(String keyValue) {
		return getAbsDirOf(GlobalVar.CONF_CODE_ROOT_DIR) + "/" + keyValue;
	}
	public static String getAbsProtocolFilePath(String keyValue) {
		return getAbsDirOf(GlobalVar.CONF_PROTOCOL_DIR) + "/" + keyValue + ".xml";
	}
	public static String getAbsProtocolFilePathWithoutxml(String keyValue) {
		return getAbsDirOf(GlobalVar.CONF_PROTOCOL_DIR) + "/" + keyValue;
	}
	/**
	 * Returns a path with no root directory in front, unlike the absolute variants above.
	 */
	public static String getAssetCodeFilePath(String keyValue) {
		return "remote/" + keyValue + ".xml";
	}
	
	public static String getAssetProtocolFilePath(String keyValue) {
		return "protocol/" + keyValue + ".xml";
	}
	
	public static String getAbsUpdateFilePath(String path) {
		return getAbsDirOf(GlobalVar.CONF_UPDATE_ROOT_DIR) + "/" + path;
	}
	
	//##########################  结束                 #########################################//
	
	public static String getAbsDirOf(String path) {
		return getAbsRootDir() + path;
	}
	
	public static String getAbsRootDir() {
		if (absRootDir != null) {
			return absRootDir;
		}
		// Without a context the root is "", so every path built here starts with
		// "/com.rallevia.hremote" and has no storage directory in front.
		if (applicationContext == null) {
			return "";
		}
		File file ;
		// External app storage is used when fileAtSdCard is true, otherwise internal app storage.
		if (ContextWrap.getSettings().fileAtSdCard) {
			file = applicationContext.getExternalFilesDir(null);
		} else {
			file = applicationContext.getFilesDir();
		}
		return file.getAbsolutePath();
	}
}
