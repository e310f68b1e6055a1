/* Stand-in for the Siemens backlight control (a device): it says what the phone was asked to do. */
package com.siemens.mp.game;

public class Light {

    public static void setLightOn() {
        System.out.println("[phone] backlight on");
    }

    public static void setLightOff() {
        System.out.println("[phone] backlight off");
    }
}
