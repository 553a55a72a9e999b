/*
 * Static settings shared across the app, kept only while the process lives.
 */
package com.quareno.matt.walkingsounds2;

public class global_variable {

    public static int sound = 0;

    public static int sensitivity = 0;
    public static int delay = 0;
    public static boolean keep_screen_on = false;

}
