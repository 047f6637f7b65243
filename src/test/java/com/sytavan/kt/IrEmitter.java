package com.sytavan.kt;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The phone's IR emitter, which the platform under test does not have: it keeps what was sent. */
@Implements(ConsumerIrManager.class)
public class IrEmitter {
    static boolean present = true;
    /** Each transmit as the carrier frequency followed by the pattern. */
    static final List<int[]> sent = Collections.synchronizedList(new ArrayList<int[]>());

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return present;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        int[] s = new int[pattern.length + 1];
        s[0] = carrierFrequency;
        System.arraycopy(pattern, 0, s, 1, pattern.length);
        sent.add(s);
    }
}
