package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's vibrator (a device): the phone has the real class.
 * It only prints what the phone would do.
 */
public class Vibrator {
    public static void triggerVibrator(int duration) {
        System.out.println("Vibrator: vibrate " + duration + " ms");
    }
}
