/*
 * Derives tone-modem signal parameters, all computed once in the constructor and kept in public
 * fields. The speed level picks a symbol length and two base frequencies. The sample rate must
 * divide evenly by that length, the tolerance widens each base into a limit, and the mode sets the
 * frame size.
 */
package com.ralbevio.modem.audio.signal.tone;

import java.io.IOException;

public class SignalConfig {

    public int  sampleRate;
    public int  mode;
    public int  channels;
    public int  speed;
    public int  symbolLength;
    public int  samplesPerSymbol;
    public int  lowBase;
    public int  highBase;
    public int  lowLimit;
    public int  highLimit;
    public int  frameSize;

    public SignalConfig(int sampleRate, int mode, int channels, int speed, int frequencyTolerance) throws IOException {

        this.sampleRate = sampleRate;
        this.mode = mode;
        this.channels = channels;
        this.speed = speed;

        // baud rate and the two base frequencies for each speed level
        switch(speed){
            case 6:
                symbolLength = 441;
                lowBase = 11025;
                highBase = 14700;
                break;
            case 4:
                symbolLength = 1225;
                lowBase = 4900;
                highBase = 7350;
                break;
            case 5:
                symbolLength = 2450;
                lowBase = 4900;
                highBase = 7350;
                break;
            case 3:
                symbolLength = 630;
                lowBase = 3150;
                highBase = 6300;
                break;
            case 2:
                symbolLength = 315;
                lowBase = 1575;
                highBase = 3150;
                break;
            case 1:
                symbolLength = 126;
                lowBase = 882;
                highBase = 1764;
                break;
            // Any other speed leaves symbolLength at 0, so the modulo below throws
            // ArithmeticException rather than IOException.
            default:
                break;
        }


        // Every listed length divides 44100 evenly; for example 44100 / 441 gives 100 samples per
        // symbol at speed 6.
        if( (this.sampleRate % symbolLength) > 0){
            throw new IOException("Invalid sample rate or baudrate");
        }

        this.samplesPerSymbol = (this.sampleRate / symbolLength);
        // The product is an int before the float division: base 11025 at tolerance 20 gives 220500
        // / 100 = 2205, so lowLimit is 13230 and highLimit is 14700 + 2940 = 17640.
        this.lowLimit  =  lowBase +  Math.round(lowBase * frequencyTolerance / 100f);
        this.highLimit =  highBase + Math.round(highBase * frequencyTolerance / 100f);

        // Modes other than 2 and 3 leave frameSize at 0.
        if(this.mode == 3){
            frameSize = 7;
        } else if (mode == 2) {
            frameSize = 2000;
        }
    }
}
