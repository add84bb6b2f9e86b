package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's backlight control (a device): the phone has the real class.
 * It only prints what the phone would do.
 */
public class Light {
    public static void setLightOn() {
        System.out.println("Light: backlight on");
    }
}
