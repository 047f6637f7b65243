package com.ralbevio.modem.audio.signal.tone;

/**
 * Turns sample counts into PCM bursts. The counts alternate silence and tone: index 0 is the
 * lead-in silence, odd indexes are marks, even ones spaces. A mark is a tone at the config's high
 * base (high symbols) or low base frequency, with the channels in antiphase, so an audio infrared
 * adapter lights on both half periods. Each synthesize call gives the listener one buffer: 8-bit
 * unsigned bytes, and for mode 2 the same as 16-bit shorts.
 */
public class ToneGenerator {

    public interface BufferListener {
        void onSynthesized(byte[] pwSynthesizedSnd, short[] pwSynthesizedSndShort);
    }

    private final SignalConfig config;
    private final BufferListener listener;
    private boolean highSymbols = true;
    /** Samples written since reset; keeps the tone's phase across the pages of one code. */
    private long position;
    /** Whether the next page starts with a mark, when a code comes in pages of odd length. */
    private boolean markNext;

    public ToneGenerator(SignalConfig config, BufferListener listener) {
        this.config = config;
        this.listener = listener;
    }

    public void reset() {
        position = 0;
        markNext = false;
    }

    public void setHighSymbols(boolean high) {
        this.highSymbols = high;
    }

    public void synthesize(int[] samples) {
        int total = 0;
        for (int count : samples) {
            total += count;
        }
        int channels = config.channels;
        byte[] pcm = new byte[total * channels];
        short[] pcm16 = config.mode == 2 ? new short[total * channels] : null;
        double frequency = highSymbols ? config.highBase : config.lowBase;
        int k = 0;
        boolean mark = markNext;
        for (int count : samples) {
            for (int n = 0; n < count; n++, position++) {
                double v = mark ? Math.sin(2 * Math.PI * frequency * position / config.sampleRate) : 0;
                for (int c = 0; c < channels; c++, k++) {
                    double s = c % 2 == 0 ? v : -v;
                    pcm[k] = (byte) (128 + Math.round(127 * s));
                    if (pcm16 != null) {
                        pcm16[k] = (short) Math.round(32767 * s);
                    }
                }
            }
            mark = !mark;
        }
        markNext = mark;
        listener.onSynthesized(pcm, pcm16);
    }
}
