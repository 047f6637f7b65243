/*
 * Singleton wrapper around an Android AudioTrack that plays raw PCM bytes. The no-argument
 * getInstance builds the device from AudioDeviceConfig and opens the track at once, while the
 * parameterised one only stores the format, so attach must be called before sendData or release.
 * sendData also reads a shared preference through the static context, which must be set with
 * setContext first.
 */
package com.rallevia.hremotelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;

public class AudioDevice {
    public static Context context;
    public static AudioDevice device = null;
    private AudioTrack audioTrackDevice = null;
    private int bufferSize;
    public int handsetStatus = 0;
    private int sampleFrequency;
    private int channelNumber;
    private int sampleBits;

    private AudioDevice(int sampleFrequency, int channelNumber, int sampleBits) {
        this.sampleFrequency = sampleFrequency;
        this.channelNumber = channelNumber;
        this.sampleBits = sampleBits;
    }

    private void attachAudioDevice() {
        int audioFormat;
        // One channel maps to mono; any other count is stereo.
        int channelConfig = this.channelNumber == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // Only a value of 8 selects 8-bit PCM; every other value falls back to 16-bit.
        if (this.sampleBits == 8) {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }
        // bufferSize keeps the platform minimum and serves as the write chunk size in sendData,
        // while the track itself is given twelve times that.
        this.bufferSize = AudioTrack.getMinBufferSize(this.sampleFrequency, channelConfig, audioFormat);
        try {
            int trackBufferSize = this.bufferSize * 12;
            // If construction throws, audioTrackDevice stays null and the error is only printed.
            this.audioTrackDevice = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, this.sampleFrequency, channelConfig, audioFormat, trackBufferSize, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static AudioDevice getInstance() {
        if (device == null) {
            AudioDeviceConfig deviceConfig = AudioDeviceConfig.getDeviceConfig();
            device = new AudioDevice(deviceConfig.getSampleFrequency(), deviceConfig.getChannelNumber(), deviceConfig.getSampleBits());
            device.attachAudioDevice();
        }
        return device;
    }

    /**
     * Arguments are used only when no instance exists yet; later calls return the existing device
     * with its original format, and no track is attached here.
     */
    public static AudioDevice getInstance(int sampleFrequency, int channelNumber, int sampleBits) {
        if (device == null) {
            device = new AudioDevice(sampleFrequency, channelNumber, sampleBits);
        }
        return device;
    }

    public static void setContext(Context newContext) {
        context = newContext;
    }

    /**
     * Creates a new AudioTrack on each call and reports true even if creation failed.
     */
    public boolean attach() {
        attachAudioDevice();
        return true;
    }

    public void release() {
        this.audioTrackDevice.release();
    }

    @SuppressLint({"NewApi"})
    public void sendData(byte[] data, int length) {
        int chunkSize;
        // Playback happens only when the "audioswitch" flag in "hremote_setting" is true;
        // otherwise the data is dropped without notice.
        if (context.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).getBoolean("audioswitch", false)) {
            try {
                this.audioTrackDevice.play();
                int offset = 0;
                // Writes in chunks of at most bufferSize, with a flush after each. For example,
                // bufferSize 4000 and length 10000 give writes of 4000, 4000 and 2000 bytes.
                while (offset < length) {
                    int remaining = length - offset;
                    if (remaining > this.bufferSize) {
                        chunkSize = this.bufferSize;
                    } else {
                        chunkSize = remaining;
                    }
                    this.audioTrackDevice.write(data, offset, chunkSize);
                    offset += chunkSize;
                    this.audioTrackDevice.flush();
                }
                // The track is stopped after every call, so each sendData starts playback again
                // with play().
                this.audioTrackDevice.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
