/*
 * Checks SystemProperties.get against Robolectric's system properties. A real platform value reads
 * through, and an absent key gives an empty string or the given default. Values are trimmed, and a
 * blank one falls back to the default.
 */
package com.elbetia.nhwxshareserver;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SystemPropertiesTest {
    @Test
    public void readsTrimmedPlatformProperties() {
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), SystemProperties.get("ro.build.version.sdk"));
        assertEquals("", SystemProperties.get("nhwx.absent"));
        assertEquals("def", SystemProperties.get("nhwx.absent", "def"));
        // A whitespace-only value counts as unset when a default is given, and " on " comes back
        // as "on" with or without a default.
        ShadowSystemProperties.override("nhwx.blank", "  ");
        assertEquals("def", SystemProperties.get("nhwx.blank", "def"));
        ShadowSystemProperties.override("nhwx.padded", " on ");
        assertEquals("on", SystemProperties.get("nhwx.padded"));
        assertEquals("on", SystemProperties.get("nhwx.padded", "def"));
    }
}
