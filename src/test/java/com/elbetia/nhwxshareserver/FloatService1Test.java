/*
 * Drives the batch-forward floating window through its start/pause button (settings), its close
 * button (settings1), dragging and the static status calls, checking toasts, icons and the shared
 * AssistantService flags. That state and the window views are static, so reset clears the flags
 * and queue before each test and close hides the window after it; otherwise one test would leak
 * into the next. startIn enables the service, sets the foreground window and presses start, which
 * is the order of checks these tests rely on.
 */
package com.elbetia.nhwxshareserver;

import static com.elbetia.nhwxshareserver.FloatServiceTest.icon;
import static com.elbetia.nhwxshareserver.FloatServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatService1Test {
    @Before
    public void reset() {
        // Puts statestr back to the idle label. statusCallsShowProgressAndReturnToIdle sets it to
        // the paused label, which would otherwise carry into the next test.
        FloatService1.statestr = "开始";
        AssistantService.batchForwardList.clear();
        AssistantService.IsbatchForward1 = false;
        AssistantService.IsDownLoad = false;
        AssistantService.IsstarbatchForward = false;
    }

    @After
    public void close() {
        FloatService1.HideFloat();
    }

    /**
     * Queues the given number of placeholder items before the service is created, so the counter
     * shown at creation reflects them: open(3) shows 0/3.
     */
    private FloatService1 open(int queued) {
        for (int i = 0; i < queued; i++) {
            AssistantService.batchForwardList.add("moment " + i);
        }
        return Robolectric.buildService(FloatService1.class).create().get();
    }

    private void startIn(String windowClass) {
        AssistantServiceTest.enabled("com.elbetia.nhwxshareserver/.AssistantService");
        AssistantServiceTest.window(windowClass);
        FloatService1.settings.performClick();
    }

    @Test
    public void opensWithQueuedCount() {
        open(3);
        assertEquals("0/3", FloatService1.settingstext.getText().toString());
        assertEquals(1, windows().size());
    }

    @Test
    public void startRefusedWithoutQueuedItemsOrService() {
        open(0);
        // With an empty queue, start is refused with the reselect message before the service check
        // is reached.
        FloatService1.settings.performClick();
        assertEquals("开始失败,请重新选择转发动态", ShadowToast.getTextOfLatestToast());

        // The list is still empty, but the displayed 0/2 is enough to pass the queue check, so the
        // next refusal comes from the disabled service.
        FloatService1.uptext("0/2");
        FloatService1.settings.performClick();
        FloatServiceTest.assertSentToAccessibilitySettings();
        assertFalse(AssistantService.IsDownLoad);
    }

    @Test
    public void startNeedsMomentsWindow() {
        open(2);
        // With IsbatchForward1 false, both the friend's page (SnsUserUI) and LauncherUI are
        // refused and no download starts.
        startIn("com.tencent.mm.plugin.sns.ui.SnsUserUI");
        assertEquals("请进入微信朋友圈再开始", ShadowToast.getTextOfLatestToast());
        startIn("com.tencent.mm.ui.LauncherUI");
        assertEquals("请进入微信朋友圈再开始", ShadowToast.getTextOfLatestToast());
        assertFalse(AssistantService.IsDownLoad);
        assertEquals(R.drawable.start_01, icon(FloatService1.settings));
    }

    @Test
    public void startsFromTimelineKeepingBatchPosition() {
        open(2);
        // A start from SnsTimeLineUI must keep batchForward at 1 while resetting Downloadcont from
        // 5 to 0.
        AssistantService.batchForward = 1;
        AssistantService.Downloadcont = 5;
        startIn("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI");
        assertEquals("开始成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AssistantService.batchForward);
        assertEquals(0, AssistantService.Downloadcont);
        assertTrue(AssistantService.IsDownLoad);
        assertTrue(AssistantService.IsstarbatchForward);
    }

    @Test
    public void batchForward1StartsFromLauncherThenPausesAndCloses() {
        FloatService1 service = open(2);
        // With IsbatchForward1 set, a start from LauncherUI is accepted and batchForward is reset
        // from 1 to 0.
        AssistantService.IsbatchForward1 = true;
        AssistantService.batchForward = 1;
        startIn("com.tencent.mm.ui.LauncherUI");
        assertEquals("开始成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AssistantService.batchForward);
        assertTrue(AssistantService.IsDownLoad);
        assertTrue(AssistantService.IsstarbatchForward);
        assertEquals(R.drawable.end_01, icon(FloatService1.settings));
        assertEquals(R.drawable.end_02, icon(FloatService1.settings1));

        // Close is ignored while running, so the window stays open.
        FloatService1.settings1.performClick();
        assertEquals(1, windows().size());

        // Registers a task that is still waiting on its timer. After the pause, cancel() returning
        // false shows that the pause cancelled it.
        TimerTask task = FloatServiceTest.pending();
        AssistantService.xuanzetupianTimerTask = task;
        FloatService1.settings.performClick();
        assertEquals("暂停成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AssistantService.IsDownLoad);
        // Pause clears IsDownLoad but leaves IsstarbatchForward set.
        assertTrue(AssistantService.IsstarbatchForward);
        assertFalse("task already cancelled", task.cancel());
        assertEquals(R.drawable.start_01, icon(FloatService1.settings));

        // Drag from (300,400) to (280,380). Moving 20 left raises x to 20, while moving 20 up
        // lowers y to -20.
        FloatService1.settings1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        FloatService1.settings1.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 280, 380, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mFloatLayout.getLayoutParams();
        assertEquals(20, params.x);
        assertEquals(-20, params.y);

        // Once paused, close removes the window.
        FloatService1.settings1.performClick();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void statusCallsShowProgressAndReturnToIdle() {
        open(2);
        // The status calls set fixed icon pairs: upload shows end_03/end_04, download changes only
        // the second icon to end_05, and upebdImg puts end_01 back on the first.
        FloatService1.uplodImgtext();
        assertEquals(R.drawable.end_03, icon(FloatService1.settings));
        assertEquals(R.drawable.end_04, icon(FloatService1.settings1));
        FloatService1.DownloadImgtext();
        assertEquals(R.drawable.end_05, icon(FloatService1.settings1));
        FloatService1.upebdImg();
        assertEquals(R.drawable.end_01, icon(FloatService1.settings));
        FloatService1.uptext("1/2");
        assertEquals("1/2", FloatService1.settingstext.getText().toString());

        // With statestr at the paused label, upstarImg shows the start icons and a following start
        // from the timeline succeeds.
        FloatService1.statestr = "暂停";
        FloatService1.upstarImg();
        assertEquals(R.drawable.start_01, icon(FloatService1.settings));
        assertEquals(R.drawable.start_02, icon(FloatService1.settings1));
        startIn("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI");
        assertEquals("开始成功", ShadowToast.getTextOfLatestToast());
    }
}
