/* Stand-in for the Siemens vibration motor (a device): it says what the phone was asked to do. */
package com.siemens.mp.game;

public class Vibrator {

    public static void triggerVibrator(int duration) {
        System.out.println("[phone] vibrate " + duration + " ms");
    }
}
