/*
 * Stand-in for the sound helper of an outside common library, which no registry serves:
 * measures an 8-bit PCM buffer and logs what it found.
 */
package app.core.common.util;

public class SoundUtil {

    /**
     * @return the largest distance of a sample from the 8-bit midpoint 128
     */
    public static int analyze(byte[] pcm) {
        int peak = 0;
        for (byte b : pcm) {
            peak = Math.max(peak, Math.abs((b & 0xff) - 128));
        }
        LogUtil.debug("SoundUtil", "bytes:" + pcm.length + " peak:" + peak);
        return peak;
    }
}
