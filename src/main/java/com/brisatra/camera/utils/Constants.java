/*
 * Holds app-wide constants: the SharedPreferences file name shared by the settings code, and a
 * list of watermark messages filled once in a static initializer.
 */
package com.brisatra.camera.utils;

import java.util.ArrayList;

public class Constants {
    public static final String PREF_KEY = "com.brisatra.camera.PREF_KEY";
    public static final ArrayList<String> WATERMARK_MESSAGES = new ArrayList<>();

    static {
        WATERMARK_MESSAGES.add("Wish it was better? http://astrocam.example");
        WATERMARK_MESSAGES.add("Nova1 Astronomy Camera - http://astrocam.example");
        WATERMARK_MESSAGES.add("Capture the cosmos in the palm of your hand - http://astrocam.example");
        WATERMARK_MESSAGES.add("Nova1 Travel Astronomy Camera - http://astrocam.example");
        WATERMARK_MESSAGES.add("Point, capture, impress - http://astrocam.example");
        WATERMARK_MESSAGES.add("Take pictures of the stars like you've never done before - http://astrocam.example");
        WATERMARK_MESSAGES.add("A Hubble telescope in your hand - http://astrocam.example");

        // Appending the list to itself doubles it from 7 to 14 entries, with each message
        // appearing twice in the same order.
        WATERMARK_MESSAGES.addAll(WATERMARK_MESSAGES);
    }
}
