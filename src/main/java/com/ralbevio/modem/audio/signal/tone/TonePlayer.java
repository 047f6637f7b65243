/*
 * Plays generated tones through an Android AudioTrack as 44100 Hz, 8-bit stereo PCM. The
 * constructor fixes a SignalConfig (mode 3, speed 6, 20 percent tolerance) and gives a
 * ToneGenerator a listener that outputs each synthesized buffer. In mode 3 that buffer goes to a
 * fresh static track and the thread blocks while it plays; in mode 2 the short buffer is written
 * to the current track. playSamples resets the generator, picks the symbol set and synthesizes the
 * samples, in pages of 2000 when there are more.
 */
package com.ralbevio.modem.audio.signal.tone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.core.common.util.LogUtil;
import app.core.common.util.SoundUtil;

import java.io.IOException;
import java.nio.IntBuffer;

public class TonePlayer {

    private String  tag     = TonePlayer.class.getSimpleName();

    protected AudioTrack    track;
    protected ToneGenerator generator;
    protected SignalConfig  config;
    public int minBufferSize= 0 ;

    public TonePlayer(){

        try {
            this.minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_8BIT);

            // These arguments pass the divisibility check because 44100 / 441 = 100.
            config = new SignalConfig(44100, 3, 2, 6, 20);

            this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.config.sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_8BIT, minBufferSize,
                    AudioTrack.MODE_STATIC);

        } catch (IOException e) {
            LogUtil.error(tag, "error:"+e.getMessage());
        }

        this.generator = new ToneGenerator(this.config, new ToneGenerator.BufferListener() {
            @Override
            public void onSynthesized(byte[] pwSynthesizedSnd, short [] pwSynthesizedSndShort) {

                if(TonePlayer.this.config.mode == 3){
                    //play single sound
                    LogUtil.debug(tag, "pwMinBufferSize:" + TonePlayer.this.minBufferSize);
                    // Mode 3 builds a static track sized to exactly this buffer, so each burst
                    // gets its own track; the one it replaces is released first.
                    TonePlayer.this.track.release();
                    TonePlayer.this.track = new AudioTrack(AudioManager.STREAM_MUSIC, TonePlayer.this.config.sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_8BIT, pwSynthesizedSnd.length, AudioTrack.MODE_STATIC);
                    TonePlayer.this.track.write(pwSynthesizedSnd, 0, pwSynthesizedSnd.length);

                    SoundUtil.analyze(pwSynthesizedSnd);
                    TonePlayer.this.track.play();
                    // wait for the buffer to finish playing before releasing the track
                    int delay = (int) (pwSynthesizedSnd.length * (1000.0f / TonePlayer.this.config.sampleRate) + 300);

                    // The sleep is the buffer length in milliseconds plus 300: 4410 bytes give
                    // 4410 * 1000 / 44100 = 100, so this thread blocks for 400 ms.
                    try {
                        Thread.sleep(delay);
                        TonePlayer.this.track.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else if(TonePlayer.this.config.mode == 2){
                    // This branch only writes; it does not create, play or release the track.
                    TonePlayer.this.track.write(pwSynthesizedSndShort, 0, pwSynthesizedSndShort.length);
                }
            }
        });

    }


    public void playSamples(int [] samples){

        this.generator.reset();

        // The scan starts at 15, so an empty array leaves min at 15.
        int min = 15;

        for(int i=0; i<samples.length; i++){
            if(min >= samples[i]){
                min = samples[i];
            }
        }
        // High symbols are chosen only when no value is below 12: {12, 14, 13} gives true, {3, 14}
        // gives false and an empty array gives true.
        this.generator.setHighSymbols(min >= 12);

        if(samples.length > 2000){

            int page_size = 2000;
            int [] chunk = new int[page_size];

            IntBuffer sampleBuffer = IntBuffer.wrap(samples);
            while(sampleBuffer.remaining() > 0){

                // The last partial page gets a right-sized array so get does not throw
                // BufferUnderflowException; 4500 samples become pages of 2000, 2000 and 500.
                if(sampleBuffer.remaining() < chunk.length){ chunk = new int[sampleBuffer.remaining()]; }
                sampleBuffer.get(chunk);
                this.generator.synthesize(chunk);

                try {
                    // A 100 ms pause follows every page, the last one included.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        else{
            this.generator.synthesize(samples);
        }
    }

}
