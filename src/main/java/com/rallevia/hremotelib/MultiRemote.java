/*
 * Remote that sends infrared key codes through a native multi-code handle. Codes are added with
 * addRemote, each call folding a protocol and a code into multiCode. processKey then asks the
 * native library for the signal bytes and plays them on the audio device. For air-conditioner
 * remotes (type 2) keys are first checked against the predicted next air status, and release frees
 * the native handle once one exists.
 */
package com.rallevia.hremotelib;

import java.io.Serializable;

public class MultiRemote extends Remote implements Serializable {
    private static final long serialVersionUID = 5644079394622455640L;
    /**
     * Native handle returned by addMultiCode; while it is 0 no code has been added, and processKey
     * and release do nothing.
     */
    public int multiCode = 0;
    public int remoteType = -1;

    private boolean allowProcessKey(short keyid) {
        // The check uses the status after the key would be applied, not the current one.
        AirRemoteStatus status = this.getAirNextStatusMulti(keyid);
        // every key except power (256) is ignored while the air conditioner is off
        if (keyid != 256 && status.powerStatus.equals("off"))
            return false;

        switch (keyid) {
            // temperature keys
            case 258:
            // A key is refused when the status field it changes is null or empty: 260 needs a
            // non-empty windySpeed, 261 an airSwing and 262 a swingPosition.
            case 259:
                if (null == status.airTemperature)
                    return false;
                if (!(status.airTemperature.length() > 0))
                    return false;
                break;

            case 260:
                if (null == status.windySpeed)
                    return false;
                if (!(status.windySpeed.length() > 0))
                    return false;
                break;

            case 261:
                if (null == status.airSwing)
                    return false;
                if (!(status.airSwing.length() > 0))
                    return false;
                break;

            case 262:
                if (null == status.swingPosition)
                    return false;
                if (!(status.swingPosition.length() > 0))
                    return false;
                break;

            default:
                break;
        }

        return true;

    }

    public void SetRemoteSingleType(int singleChipType) {
        remoteLib.setSingleChipType(singleChipType);
    }

    public int addRemote(int protocol, int code, int type, int repeat) {
        // Takes handles directly and passes type straight through, unlike the string overload.
        this.multiCode = remoteLib.addMultiCode(this.multiCode, protocol, code, type, repeat);
        return 0;
    }

    public int addRemote(int type, String code, String protocol, int repeat) {
        int decodeType;
        // remoteType is stored before validation, so an unsupported type still replaces it even
        // though the call returns -1.
        this.remoteType = type;
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                decodeType = 0;
                break;
            // air conditioner remotes use decode type 1
            case 2:
                decodeType = 1;
                break;
            default:
                return -1;
        }

        // Both parts are loaded through the base class and their handles passed to the native
        // library, which returns the updated multi-code handle.
        int protocolHandle = loadProtocol(protocol);
        int codeHandle = loadCode(code, decodeType);
        this.multiCode = remoteLib.addMultiCode(this.multiCode, protocolHandle, codeHandle, decodeType, repeat);

        return 0;
    }

    @Override
    public AirRemoteStatus getAirStatus() {
        return remoteLib.getAirStatusMultiCode(this.multiCode);
    }

    public AirRemoteStatus getAirNextStatusMulti(short keyid) {
        return remoteLib.getAirNextStatusMulti(this.multiCode, keyid);
    }

    public int getRemoteType() {
        return remoteType;
    }

    @Override
    public boolean processKey(short keyid) {
        byte[] data = null;
        // Only air-conditioner remotes are gated; other types send every key.
        if (this.remoteType == 2) {
            if (!allowProcessKey(keyid)) {
                return false;
            }
        }

        boolean sent = false;
        if (this.multiCode > 0) {
            data = remoteLib.processKeyMultiCode(this.multiCode, keyid);
            if (data != null) {
                // The result is true only when native code produced bytes, because sendData itself
                // reports nothing back.
                device.sendData(data, data.length);
                sent = true;
            }
        }
        return sent;
    }

    @Override
    public void release() {
        // multiCode keeps its value after freeing.
        if (this.multiCode > 0) remoteLib.freeMultiCode(this.multiCode);
    }

    @Override
    public int setAirStatus(AirRemoteStatus status) {
        return remoteLib.setAirStatusMultiCode(this.multiCode, status);
    }


    @Override
    public String toString() {
        return "MultiRemote{" +
                "Remote=" + super.toString() +
                "multiCode=" + multiCode +
                ", remoteType=" + remoteType +
                '}';
    }
}
