/*
 * Runs AssistantService under Robolectric and checks its two public behaviours. Window-state
 * events must update the recorded foreground class while other event types must not, and the
 * enabled-services setting must be matched by full class name. The static helpers window and
 * enabled are reused by the floating-window tests to put the app into a chosen state before
 * pressing start.
 */
package com.elbetia.nhwxshareserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssistantServiceTest {
    /**
     * Full class name, because isStartAccessibilityService compares against the unflattened
     * component, not the package/.Class form stored in settings.
     */
    static final String SERVICE = "com.elbetia.nhwxshareserver.AssistantService";

    /** Android tells the service of a window change; the service must record it. */
    static void window(String className) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(className);
        // A fresh service instance is built on each call. This still works because
        // WindowsClassname is static, so the value outlives the instance.
        Robolectric.buildService(AssistantService.class).create().get().onAccessibilityEvent(event);
    }

    /** What Android records when the user turns accessibility services on. */
    static void enabled(String services) {
        // Overwrites the whole setting, so each call replaces the enabled list rather than adding
        // to it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    @Test
    public void recordsForegroundWindowFromWindowEvents() {
        window("com.tencent.mm.plugin.sns.ui.SnsUserUI");
        assertEquals("com.tencent.mm.plugin.sns.ui.SnsUserUI", AssistantService.WindowsClassname);

        // A click event with a different class name must not overwrite the window recorded above.
        AccessibilityEvent click = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        click.setClassName("android.widget.Button");
        Robolectric.buildService(AssistantService.class).create().get().onAccessibilityEvent(click);
        assertEquals("com.tencent.mm.plugin.sns.ui.SnsUserUI", AssistantService.WindowsClassname);
    }

    @Test
    public void knowsWhetherTheServiceIsEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been written yet, so the setting is null and the check falls through to
        // false.
        assertFalse(AssistantService.isStartAccessibilityService(context, SERVICE));
        enabled("com.other.app/com.other.app.AssistantService");
        assertFalse(AssistantService.isStartAccessibilityService(context, SERVICE));
        // Two entries separated by a colon. The second, in short form, expands to SERVICE and
        // matches.
        enabled("com.other.app/.Reader:com.elbetia.nhwxshareserver/.AssistantService");
        assertTrue(AssistantService.isStartAccessibilityService(context, SERVICE));
    }
}
