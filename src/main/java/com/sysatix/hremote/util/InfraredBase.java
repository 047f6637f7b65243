package com.sysatix.hremote.util;

/**
 * 红外发送方式的基类
 */
public abstract class InfraredBase {

    /**
     * @return whether this way of sending can be used on the phone
     */
    public abstract boolean canUse();

    /**
     * @param line ir command, comma separated: unused, carrier frequency, then carrier cycle counts
     */
    public abstract boolean sendCode(String line);
}
