/*
 * Stand-in for the phone's backlight API, which no registry serves. It does nothing: the
 * emulator has no backlight to keep on.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
