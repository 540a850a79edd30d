/*
 * Launches MainActivity and clicks its two buttons in order, checking that each asks for its
 * floating-window service. It then checks that building that service from the recorded intent adds
 * its window. Robolectric records startService but does not run it, so the test creates each
 * service itself from the intent. Both windows are hidden afterwards because their views are
 * static.
 */
package com.elbetia.nhwxshareserver;

import static com.elbetia.nhwxshareserver.FloatServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void close() {
        FloatService.HideFloat();
        FloatService1.HideFloat();
    }

    @Test
    public void launcherOpensBothWindows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content frame's first child is the button column built in code; child 0 is save and
        // child 1 is forward.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        buttons.getChildAt(0).performClick();
        // Reading the next started service also removes it from the queue, so the second click's
        // intent is the one read next.
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), save.getComponent().getClassName());
        FloatService saveWindow = Robolectric.buildService(FloatService.class, save).create().get();
        assertTrue(windows().contains(saveWindow.mFloatLayout));

        buttons.getChildAt(1).performClick();
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatService1.class.getName(), forward.getComponent().getClassName());
        FloatService1 forwardWindow = Robolectric.buildService(FloatService1.class, forward).create().get();
        assertTrue(windows().contains(forwardWindow.mFloatLayout));
    }
}
