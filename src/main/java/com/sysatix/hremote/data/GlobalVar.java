/*
 * Holds app-wide values: mutable static flags read and changed at run time, fixed switches,
 * preference keys, and a tree of directory paths relative to FILE_ROOT_DIR. The preference keys
 * and HREMOTE_LIB_VESION supply keys and defaults to ContextWrap.getSettings. The directories
 * become absolute through FilePathHelper.getAbsDirOf, and MessageAdapter compares the message
 * status strings with SystemMessage.status. gettime, the only method, formats the current local
 * time as text.
 */
package com.sysatix.hremote.data;

import android.text.format.Time;

// 全局常量
public final class GlobalVar {

	/**
	 * These fields are not final, so any class can change them, and no synchronization guards
	 * them.
	 */
	public static boolean HAVE_NEW_VERSION = false;
	public static boolean SEARCH_SWITCH = false;
	public static boolean LIB_IS_UPDATING = false;
	/**
	 * Message status values are strings compared with equals, so a status of "1" marks a message
	 * unread.
	 */
	public static String DELETED = "-1";
	public static String READED = "0";
	public static String NOT_READ = "1";
	public static String GET_MESSAGE = "com.rallevia.action_get_message";
	public static boolean isAppOnForeground = true;
	public static boolean isAppOnForegroundWhenCall = true;
	public static boolean isStopCheckApp = false; 
	public static String androidId = "";

	// 友盟推广统计
	public static boolean useUmeng = true; // 是否开启友盟统计

	/**
	 * Builds "year-month-day hh:mm"; only hour and minute are zero-padded, so month and day can
	 * have one or two digits.
	 */
	public static String gettime(){
		
		StringBuilder now = new StringBuilder();
		Time time = new Time();
		time.setToNow();
		String hour = String.valueOf(time.hour);
		String minute = String.valueOf(time.minute);
		// Single-digit values get a leading zero, so hour 9 and minute 5 give "09:05".
		if(time.hour < 10){
			hour = "0"+time.hour;
		}
		if(time.minute < 10){
			minute = "0"+time.minute;
		}
	
		// Time.month counts from 0, so 1 is added and month index 0 prints as 1.
		int month = time.month +1;
		now.append(time.year+"-"+month+"-"+time.monthDay+" "+hour+":"+minute);
		return now.toString();
		
		
	}
	
	
	/**
	 * 是否开启语音开关
	 */
	public final static boolean AUDIO_SWITCH = true;

	/**
	 * 版本更新时，将要更新为该版本号
	 */
	public static int HREMOTE_LIB_VESION = 8;

	/**
	 * 标识升级版本的命名规则
	 */
	public final static String HREMOTE_VESION_FLAG = "ykq";

	/**
	 * 公司代码
	 */
	public final static String HREMOTE_CUSTOMER_CODE = "";

	/**
	 * 是否允许配对
	 */
	public final static boolean PAIRALLOW = true;

	public final static boolean OPENTVSET = true;

	// 多语言选项
	public static final boolean LANG_EN = false;

	// web接口
	public static final String WEB_ROOT = "";

	public static final boolean SHOWLOG = false; // 日志开关

	// SharedPreference
	public static final String SHARE_NAME = "hremote";
	/**
	 * Every directory below is chained from this root, so changing it moves the whole tree;
	 * REMOTES_DATA_DIR resolves to "/com.rallevia.hremote/resource/remotes/data".
	 */
	public static final String FILE_ROOT_DIR = "/com.rallevia.hremote";
	public static final String CONF_DEVICE_DIR = FILE_ROOT_DIR + "/device";
	public static final String CONF_UPDATE_ROOT_DIR = FILE_ROOT_DIR + "/update";// 下载文件保存路径
	public static final String CONF_CODE_ROOT_DIR = FILE_ROOT_DIR + "/remote"; // 遥控器编码文件，lib库
	public static final String CONF_PROTOCOL_DIR = FILE_ROOT_DIR + "/protocol"; // 协议文件，lib库
	public static final String CONF_ROOT_DIR = FILE_ROOT_DIR;
	// 资源文件
	public static final String RESOURCE_ROOT_DIR = FILE_ROOT_DIR + "/resource";
	public static final String PANNELS_ROOT_DIR = RESOURCE_ROOT_DIR + "/pannels";
	public static final String REMOTES_ROOT_DIR = RESOURCE_ROOT_DIR + "/remotes";
	public static final String REMOTES_DATA_DIR = REMOTES_ROOT_DIR + "/data";
	public static final String REMOTES_ICON_DIR = REMOTES_ROOT_DIR + "/icon";
	public static final String DEVICE_ROOT_DIR = RESOURCE_ROOT_DIR + "/device";
	public static final String DEVICE_ICON_DIR = DEVICE_ROOT_DIR + "/icon";
	public static final String BUTTONS_ROOT_DIR = RESOURCE_ROOT_DIR + "/buttons";
	public static final String FLUSH_ROOT_DIR = RESOURCE_ROOT_DIR + "/flush";
	public static final String FLUSH_DEFALUT_DIR = FLUSH_ROOT_DIR + "/default";
	public static final String FLUSH_DATA_DIR = FLUSH_ROOT_DIR + "/data";
	/**
	 * Sits directly under the root, beside resource rather than inside it.
	 */
	public static final String TEMP_FILE_DIR = FILE_ROOT_DIR + "/tmp";

	/**
	 * These key names equal Settings field names, which updateSetting relies on when it looks up a
	 * field by its key.
	 */
	public static final String FLUSH_LAST_MODIFY_TIME = "flushLastModified"; // 闪存文件最后更新时间key
	public static final String FILE_AT_SD_BOOL = "fileAtSdCard";

	/**
	 * 第一次安装APP的标识
	 */
	public static final String FIRST_INSTALL_FLAG = "firstInstallFlag";

	/**
	 * 数据库
	 */
	public static final String DATABASE_NAME = "hremote.db";
	/**
	 * 数据表前缀
	 */
	public static final String TABLE_PREF = "tb_";
}
