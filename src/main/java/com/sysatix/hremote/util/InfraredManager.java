package com.sysatix.hremote.util;

import android.content.Context;
import android.util.Log;

import com.ralbevio.modem.audio.signal.tone.TonePlayer;

/**
 * Infrared manager class to send ir code
 */
public class InfraredManager extends InfraredBase {
    private static String TAG = "f";
    private TonePlayer sender;
	private static InfraredManager instance;
	private Context context;
	private InfraredManager(){
        sender = new TonePlayer();
        Log.i(TAG, "canUse : " + canUse());
    }

    private InfraredManager(Context context){
        this();

        this.context = context;
    }
    /**
     * The instance is created once. Later calls return it and their context is ignored.
     */
    public static InfraredManager getInstance(Context context){
    	if(instance == null){
    		instance = new InfraredManager(context);
    	}
    	return instance;
    }
    public static boolean enabled = false;
    /**
     * Check if this device support infrared sending
     * @return true/false
     */
    public  boolean canUse(){
    	return true;
    }


    /**
     * Send a ir command line on a background thread
     * @param line ir command, comma separated, the second value is the frequency
     * @return always true
     */
	public boolean sendCode(String line){
        if(context == null){
            Log.i(TAG, "mContext is null");
        }else{
            IrChannel.setVolume(context, IrChannel.getMaxVolume(context));
            Log.i(TAG, "mContext is not null");
        }
        new IrSendThread(line).start();
        return true;
    }

    class IrSendThread extends Thread{
        private String data = "";
        public IrSendThread(String data){
            this.data = data;
        }
        public void run(){
            // Input is comma-separated ints. Index 1 is the carrier frequency, and index 2 onward
            // are carrier cycle counts. Index 0 is not read.
            int [] codes = InfraredUtil.parseCodes(data);
            int [] samples = null;
            // The output length is always odd: slot 0 plus the durations, dropping one slot when
            // the input count is even.
            if(codes.length % 2 ==0){
                samples = new int[codes.length -1];
            }else{
                samples = new int[codes.length];
            }
            /* start of actual samples */
            samples[0] = 260;
            // Converts cycles to sample counts at 44100 Hz. For example, 342 cycles at 38000 Hz
            // gives round(342*44100/38000) = 397.
            for (int i = 0; i < codes.length - 2; i++) {
                int freq = codes[1];
                samples[i + 1] = Math.round(codes[i + 2] * 44100.0F / freq);
            }
            // The final entry is at least 400 samples. With an odd input length the loop leaves it
            // at 0, so it becomes 400.
            if(samples[samples.length -1] <400){
                samples[samples.length -1] = 400;
            }
            // One code plays at a time: the player keeps a single track and generator.
            synchronized (sender) {
                sender.playSamples(samples);
            }
        }
    }
}
