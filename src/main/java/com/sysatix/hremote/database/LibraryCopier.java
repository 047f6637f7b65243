package com.sysatix.hremote.database;

import android.content.Context;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;

import java.io.File;

/**
 * Puts the bundled library in place: hremote.db from the assets replaces the database, and the
 * files of the asset folders remote/, protocol/ and device/ go to FilePathHelper's directories,
 * where Remote.loadCode and loadProtocol read them.
 */
public class LibraryCopier {
	private final Context context;

	public LibraryCopier(Context context) {
		this.context = context;
	}

	public void copy() throws Exception {
		copyFolder("remote", GlobalVar.CONF_CODE_ROOT_DIR);
		copyFolder("protocol", GlobalVar.CONF_PROTOCOL_DIR);
		copyFolder("device", GlobalVar.CONF_DEVICE_DIR);
		// The database goes last, so a failed file copy leaves the user's rows where they are.
		new SqlHelper(context).initDatabaseSystem();
		ContextWrap.updateSetting("copylib_finish", true);
	}

	private void copyFolder(String assetFolder, String dir) throws Exception {
		File target = new File(FilePathHelper.getAbsDirOf(dir));
		target.mkdirs();
		for (String name : context.getAssets().list(assetFolder)) {
			SqlHelper.copyFile(assetFolder + "/" + name, new File(target, name).getPath());
		}
	}
}
