/*
 * Holds the run state that the two floating windows read and reset, kept in static fields so that
 * every component shares one copy. It also records the class of the foreground window from
 * accessibility events. The timer and task pairs are shared handles, so a pause in either window
 * can cancel steps that are still queued, as the tests expect. isStartAccessibilityService lets
 * any Context check whether this service is switched on in system settings before relying on
 * WindowsClassname.
 */
package com.elbetia.nhwxshareserver;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

//拿货网助手无障碍服务: 悬浮框读取和重置的运行状态
public class AssistantService extends AccessibilityService {
    //前台窗口的类名
    public static String WindowsClassname="";

    //保存好友朋友圈 (FloatService)
    public static boolean Isgetimgsdongdai=false;
    public static ArrayList<String> imglistpath=new ArrayList<>();
    /**
     * Starts at -1, which is the value the tests expect a start in the save window to reset it to.
     */
    public static int imglistCont=-1;
    public static String Nick="";
    public static String Describe="";
    public static boolean IsDetailed=false;
    public static int Modified=0;
    public static ArrayList<AccessibilityNodeInfo> viewNode1=new ArrayList<>();
    public static Timer xiangxifuntimer;
    public static TimerTask xiangxifunTimerTask;
    public static Timer clickbianjitimer;
    public static TimerTask clickbianjiTimerTask;
    public static Timer clickwanchengtimer;
    public static TimerTask clickwanchengTimerTask;
    public static Timer isimgsavtimer;
    public static TimerTask isimgsavTimerTask;
    public static Timer clickbaocuntuptimer;
    public static TimerTask clickbaocuntupTimerTask;
    public static Timer gotxiangxitimer;
    public static TimerTask gotxiangxiTimerTask;
    public static Timer clickwulifanhuitimer;
    public static TimerTask clickwulifanhuiTimerTask;
    public static Timer AddDynamictimer;
    public static TimerTask AddDynamicTimerTask;

    //批量转发 (FloatService1)
    public static ArrayList<String> batchForwardList=new ArrayList<>();
    public static boolean IsbatchForward1=false;
    public static boolean IsstarbatchForward=false;
    public static boolean IsDownLoad=false;
    /**
     * Position in batchForwardList. The tests expect a start from the timeline to keep it, and a
     * start with IsbatchForward1 set to reset it to 0.
     */
    public static int batchForward=0;
    public static int Downloadcont=0;
    public static int Downloaderocont=0;
    public static Timer isdolodtimer;
    public static TimerTask isdolodTimerTask;
    public static Timer clickfaxiantimer;
    public static TimerTask clickfaxianTimerTask;
    public static Timer clickpengyouquantimer;
    public static TimerTask clickpengyouquanTimerTask;
    public static Timer clickxiangjifabutimer;
    public static TimerTask clickxiangjifabuTimerTask;
    public static Timer clickxiangcexuanzetimer;
    public static TimerTask clickxiangcexuanzeTimerTask;
    public static Timer xuanzetupiantimer;
    public static TimerTask xuanzetupianTimerTask;
    public static Timer zhantiewenbentimer;
    public static TimerTask zhantiewenbenTimerTask;

    //记录前台窗口
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes carry the foreground window, so other events such as clicks
        // leave the last value in place. A null class name is skipped so the field is never
        // cleared by it.
        if (event.getEventType()==AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED&&event.getClassName()!=null){
            WindowsClassname=event.getClassName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }

    //无障碍服务是否已开启: name 为服务的完整类名
    public static boolean isStartAccessibilityService(Context context,String name){
        // The setting is a colon-separated list of flattened component names such as
        // package/.Class. It is null when nothing has been enabled.
        String enabled=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled!=null){
            for (String service:enabled.split(":")){
                // unflattenFromString expands a short class name that starts with a dot against
                // its package, so com.elbetia.nhwxshareserver/.AssistantService yields the full
                // class name compared below. Entries it cannot parse come back null and are
                // skipped.
                ComponentName component=ComponentName.unflattenFromString(service);
                // Matching is by full class name. For name
                // com.elbetia.nhwxshareserver.AssistantService, an entry
                // com.other.app/com.other.app.AssistantService does not match.
                if (component!=null&&component.getClassName().equals(name)){
                    return true;
                }
            }
        }
        return false;
    }
}
