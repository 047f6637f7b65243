package com.rallevia.hremotelib;

import android.content.Context;

import com.sysatix.hremote.data.FilePathHelper;

/**
 * 遥控器基类。编码引擎 remoteLib 是整个进程共用的静态对象，句柄在引擎里保存。
 * Remote 本身不实现 Serializable，所以 device 不会随 MultiRemote 序列化；
 * 反序列化时会重新执行这里的构造方法，重新取得 AudioDevice。
 */
public abstract class Remote {
    private static Context context;
    protected static final RemoteLibJni remoteLib = new RemoteLibJni();
    protected AudioDevice device;

    protected Remote() {
        // Needs setContext first (HRemoteApp does it): AudioDevice reads its format from the assets.
        device = AudioDevice.getInstance();
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context newContext) {
        context = newContext;
        AudioDevice.setContext(newContext);
    }

    /**
     * Reads the protocol file copied by LibraryCopier; returns the engine's handle, 0 when the file cannot be read.
     */
    public int loadProtocol(String name) {
        return remoteLib.loadProtocol(FilePathHelper.getAbsProtocolFilePath(name));
    }

    /**
     * Reads the code table; decodeType 0 is a key table, 1 an air conditioner state encoding.
     */
    public int loadCode(String alias, int decodeType) {
        return remoteLib.loadCode(FilePathHelper.getAbsCodeFilePath(alias), decodeType);
    }

    public abstract boolean processKey(short keyid);

    public abstract AirRemoteStatus getAirStatus();

    public abstract int setAirStatus(AirRemoteStatus status);

    public abstract void release();
}
