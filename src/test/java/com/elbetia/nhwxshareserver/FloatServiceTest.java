/*
 * Drives the save-moments floating window: its initial placement and icons, the start checks,
 * starting, pausing, closing and reopening, dragging, and the status calls. The service is created
 * before each test and hidden after it, because its views are static. The static helpers pending,
 * icon, windows and assertSentToAccessibilitySettings are shared with the batch-forward tests, so
 * changing them affects both suites.
 */
package com.elbetia.nhwxshareserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private FloatService service;

    @Before
    public void open() {
        service = Robolectric.buildService(FloatService.class).create().get();
    }

    @After
    public void close() {
        FloatService.HideFloat();
    }

    /** A task waiting on its timer: its cancel() answers false once a pause has cancelled it. */
    static TimerTask pending() {
        // Does nothing if run; the tests only observe its cancelled state.
        TimerTask task = new TimerTask() {
            public void run() {
            }
        };
        // A daemon timer with a one-minute delay keeps the task scheduled for the whole test
        // without holding the JVM open. cancel() therefore still returns true unless something
        // cancelled the task first.
        new Timer(true).schedule(task, 60000);
        return task;
    }

    static int icon(ImageView view) {
        // Reports the resource id the drawable was created from, so icons are compared by
        // R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static List<View> windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The views Robolectric's window manager holds now, meaning the floating windows that were
        // added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /** A start refused because the service is off sends the user to the accessibility settings. */
    static void assertSentToAccessibilitySettings() {
        assertEquals("启动失败,请先开启拿货网助手无障碍服务后再试", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, intent.getAction());
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, so its presence is checked.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void opensIdleAtMiddleOfRightEdge() {
        assertEquals(List.of(service.mFloatLayout), windows());
        assertEquals(Gravity.CENTER | Gravity.RIGHT, service.params.gravity);
        // The save window's counter starts at plain 0, unlike the n/m form used by the batch
        // window.
        assertEquals("0", FloatService.settingstext.getText().toString());
        assertEquals(R.drawable.start_01, icon(FloatService.settings));
        assertEquals(R.drawable.start_02, icon(FloatService.settings1));
    }

    @Test
    public void startNeedsEnabledServiceAndFriendsMoments() {
        // The service is not enabled, so this is the first refusal.
        FloatService.settings.performClick();
        assertSentToAccessibilitySettings();

        AssistantServiceTest.enabled("com.elbetia.nhwxshareserver/.AssistantService");
        // SnsTimeLineUI is the wrong window here, because this start needs the friend's page,
        // SnsUserUI.
        AssistantServiceTest.window("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI");
        FloatService.settings.performClick();
        assertEquals("请进入微信好友朋友圈再开始", ShadowToast.getTextOfLatestToast());
        assertFalse(AssistantService.Isgetimgsdongdai);
        assertEquals(R.drawable.start_01, icon(FloatService.settings));
    }

    @Test
    public void startsPausesAndClosesOnlyWhenIdle() {
        AssistantServiceTest.enabled("com.elbetia.nhwxshareserver/.AssistantService");
        AssistantServiceTest.window("com.tencent.mm.plugin.sns.ui.SnsUserUI");
        // Stale values are set before start so the test can see start reset them: Nick to empty,
        // imglistCont to -1 and gotxiangxitimer to null.
        AssistantService.Nick = "old";
        AssistantService.imglistCont = 4;
        AssistantService.gotxiangxitimer = new Timer(true);
        FloatService.settings.performClick();
        assertEquals("开始成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AssistantService.Isgetimgsdongdai);
        assertEquals("", AssistantService.Nick);
        assertEquals(-1, AssistantService.imglistCont);
        assertEquals(null, AssistantService.gotxiangxitimer);
        assertEquals(R.drawable.end_01, icon(FloatService.settings));
        assertEquals(R.drawable.end_02, icon(FloatService.settings1));

        FloatService.settings1.performClick();
        assertEquals(1, windows().size());

        TimerTask task = pending();
        // After the pause, Describe must be emptied and this task must already be cancelled.
        AssistantService.clickbianjiTimerTask = task;
        AssistantService.Describe = "text";
        FloatService.settings.performClick();
        assertEquals("暂停成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AssistantService.Isgetimgsdongdai);
        assertEquals("", AssistantService.Describe);
        assertFalse("task already cancelled", task.cancel());
        assertEquals(R.drawable.start_01, icon(FloatService.settings));

        FloatService.settings1.performClick();
        assertTrue(windows().isEmpty());
        // Reopening after close must issue a service start.
        FloatService.ShowFloat(RuntimeEnvironment.getApplication());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void dragMovesWindow() {
        // Drag from (300,400) to (320,450). Moving 20 right gives x = -20 and moving 50 down gives
        // y = 50. This matches the RIGHT gravity checked above, where x counts inward from the
        // right edge.
        FloatService.settings.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        FloatService.settings.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 320, 450, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mFloatLayout.getLayoutParams();
        assertEquals(-20, params.x);
        assertEquals(50, params.y);
    }

    @Test
    public void statusCallsShowProgress() {
        FloatService.uplodImgtext();
        assertEquals(R.drawable.end_03, icon(FloatService.settings));
        assertEquals(R.drawable.end_04, icon(FloatService.settings1));
        // upebdImg returns both icons to the running pair end_01/end_02.
        FloatService.upebdImg();
        assertEquals(R.drawable.end_01, icon(FloatService.settings));
        assertEquals(R.drawable.end_02, icon(FloatService.settings1));
        FloatService.uptext("3");
        assertEquals("3", FloatService.settingstext.getText().toString());
    }
}
