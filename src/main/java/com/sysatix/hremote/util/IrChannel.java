package com.sysatix.hremote.util;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.media.AudioManager;
import android.os.Build;

/**
 * 选择红外发射通道，并为音频红外输出做准备
 */
public class IrChannel {

    /**
     * @return true when the phone has no infrared emitter, so codes go out as audio tones
     * through InfraredManager; false when ConsumerIrManager can send them
     */
    public static boolean useAudio(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        ConsumerIrManager ir = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        return ir == null || !ir.hasIrEmitter();
    }

    /**
     * @return the music stream's maximum volume, the level an audio infrared adapter needs
     */
    public static int getMaxVolume(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sets the music stream, which TonePlayer plays on, to the given volume.
     */
    public static void setVolume(Context context, int volume) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
