/*
 * Application class that sets up file storage, shared context data, the database and the remote
 * library's context once per process, then pre-initializes the UMeng SDK with a channel id from
 * DeviceInfo.
 */
package com.sytavan.kt;

import android.app.Application;

import com.rallevia.hremotelib.Remote;
import com.umeng.commonsdk.UMConfigure;
import com.selrerel.utils.DeviceInfo;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.sql.SqlHelper;

/**
 * 应用程序初始化入口
 */
public class HRemoteApp extends Application {

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity is created, so these steps finish before
        // any screen starts.
        super.onCreate();

        //初始化文件存储目录
        new FilePathHelper(this);

        // 初始化上下文数据
        new ContextWrap(this);

        //初始化数据库
        new SqlHelper(this);

        //初始化红外遥控库
        Remote.setContext(this);

        //初始化umeng预
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", DeviceInfo.getInstance(getBaseContext()).getChannelId());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
