package org.billthefarmer.mididriver;

import android.util.Log;

/**
 * Stand-in for org.billthefarmer.mididriver.MidiDriver, the device's built-in MIDI synthesizer
 * (native code, not served here). Nothing sounds: each message written while the driver is
 * started goes to Logcat as hex bytes. Only the members that the app calls.
 */
public class MidiDriver {

    private static final String TAG = "MidiDriver";
    private boolean started;

    public void init() {
        started = true;
    }

    public void write(byte[] message) {
        if (!started) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : message) {
            hex.append(String.format("%02X ", b));
        }
        Log.d(TAG, hex.toString().trim());
    }

    public void shutdown() {
        started = false;
    }
}
