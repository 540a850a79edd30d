/*
 * Shows a floating overlay window above other apps, with two image buttons and a text label. Its
 * first button starts or pauses a job run by AssistantService, working through that class's shared
 * static fields. ShowFloat starts the service only when no instance is recorded. onCreate records
 * the instance and builds the overlay, after which the static view fields let other code swap
 * icons and label text. A start click checks that the accessibility service is enabled and that
 * the foreground window class matches one name, resets AssistantService's lists, counters and
 * timer references, then raises the work flag. A pause click lowers it and cancels each timer and
 * task that is set, and the second button closes the overlay only while in the start state.
 */
package com.elbetia.nhwxshareserver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

//悬浮框
public class FloatService extends Service {
    /**
     * Layout params of the overlay; the drag handler edits x and y here and hands the same object
     * back to the window manager.
     */
    WindowManager.LayoutParams params;
    WindowManager manager;
    LinearLayout mFloatLayout;
    /**
     * Static so the static update methods and other classes can reach the views; they stay null
     * until onCreate has built the overlay, so uplodImgtext, upebdImg and uptext must only be
     * called after that.
     */
    static ImageView settings;
    static ImageView settings1;
    static TextView settingstext;
    /**
     * Last raw screen position of the finger during a drag, set on the down event and advanced on
     * each move event.
     */
    private int x;
    private int y;
    /**
     * Two-value state: "开始" (start) means the next click on the first button starts the job, "暂停"
     * (pause) means it pauses it; each branch of the click handler switches it to the other value.
     */
    private String statestr="开始";

    //静态
    private static FloatService Instance;
    /**
     * Checks Instance first, so repeated calls while the overlay exists do not start the service
     * again.
     */
    public static void ShowFloat(Context context){
        if (Instance==null){
            Intent intent=new Intent(context,FloatService.class);
            context.startService(intent);
        }
    }
    public static void HideFloat(){
        if (Instance!=null){
            Instance.Hide();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the view is built, so HideFloat can reach this instance as soon as creation
        // finishes.
        Instance=this;
        SetFloatView();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Instance is cleared first so a later ShowFloat sees no instance and starts the service
     * again; the view is removed from the window manager before the service stops so the overlay
     * does not outlive it.
     */
    public void Hide(){
        Instance=null;
        manager.removeView(mFloatLayout);
        stopSelf();
        onDestroy();
    }
    //设置悬浮框
    private void SetFloatView(){
        // Inflated with no parent because the layout becomes the root of its own window through
        // addView below.
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        //获取浮动布局
        mFloatLayout=(LinearLayout) inflater.inflate(R.layout.float_view, null);
        //浮动窗口参数设置
        params = getFloatParams();
        //获取WindowManager
        manager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        //添加悬浮窗
        manager.addView(mFloatLayout, params);
        settings = mFloatLayout.findViewById(R.id.setting);
        settings1 = mFloatLayout.findViewById(R.id.setting1);
        settingstext= mFloatLayout.findViewById(R.id.text);
        // The label starts at zero; other code changes it through uptext.
        settingstext.setText("0");
        //测量布局
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Both buttons share the drag listener, so either one can move the overlay, while each
        // keeps its own click listener.
        settings.setOnTouchListener(touchListener);
        settings.setOnClickListener(clickListener);
        settings1.setOnTouchListener(touchListener);
        settings1.setOnClickListener(clickListener1);
    }

    /**
     * Swaps the two button icons to the end_03 and end_04 drawables and leaves the start/pause
     * state unchanged.
     */
    public static void uplodImgtext(){
        settings.setImageResource(R.drawable.end_03);
        settings1.setImageResource(R.drawable.end_04);
    }
    /**
     * Sets the same icons the start branch of the click handler uses, without changing the state.
     */
    public static void upebdImg(){
        settings.setImageResource(R.drawable.end_01);
        settings1.setImageResource(R.drawable.end_02);
    }
    public static void uptext(String text){
        settingstext.setText(text);
    }
    /**
     * 注册设置悬浮窗属性
     * @return WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams getFloatParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // A TYPE_PHONE window sits above application windows, and adding it needs the
        // draw-over-other-apps permission.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;   // 置于应用之上的窗口类型 重要
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;     // 设置悬浮窗口的行为（不可聚焦就是焦点不触发）
        // With RIGHT gravity params.x counts from the right screen edge, and with CENTER params.y
        // is an offset from the vertical centre; this is why the drag handler subtracts horizontal
        // movement but adds vertical movement.
        wmParams.gravity = Gravity.CENTER | Gravity.RIGHT;       //位置
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }
    //拖动悬浮框
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Returning false lets the view's own touch handling run too, so taps still reach the
        // click listeners.
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Example: the finger goes from raw x 500 to 480, so movedX is -20 and
                    // params.x grows by 20, moving the window 20 pixels away from the right edge,
                    // left with the finger; a move down by 30 adds 30 to params.y.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    // Storing the new position makes each move apply only the step since the
                    // previous event, not the total since the down event.
                    x = nowX;
                    y = nowY;
                    params.x = params.x - movedX;
                    params.y = params.y + movedY;
                    // 更新悬浮球控件位置
                    manager.updateViewLayout(mFloatLayout, params);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    View.OnClickListener clickListener1 = new View.OnClickListener() {
        public void onClick(View v) {
                    // Closing is allowed only in the start state, so the overlay cannot be removed
                    // while the job is marked as running.
                    if (statestr.equals("开始")){
                        HideFloat();
                    }
                }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (statestr.equals("开始")){

                // The service is checked by its fully qualified class name; when it is not enabled
                // the user gets a toast and the system accessibility settings screen, and the
                // state stays at start.
                boolean isStar=AssistantService.isStartAccessibilityService(FloatService.this,"com.elbetia.nhwxshareserver.AssistantService");
                if (!isStar){
                    Toast.makeText(FloatService.this,"启动失败,请先开启拿货网助手无障碍服务后再试",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    // NEW_TASK is needed because the activity is started from a service context,
                    // which has no task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    // The job starts only when the foreground window class recorded by
                    // AssistantService equals this exact name; otherwise a toast asks the user to
                    // open a friend's feed page and nothing changes.
                    if (AssistantService.WindowsClassname.equals("com.tencent.mm.plugin.sns.ui.SnsUserUI")){
                        // All per-run state is reset before the flag is raised, so a new run does
                        // not continue with a paused run's image list, index, texts or timer
                        // references.
                        AssistantService.imglistpath=new ArrayList<>();
                        AssistantService.imglistCont=-1;
                        AssistantService.Nick="";
                        AssistantService.Describe="";
                        AssistantService.IsDetailed=false;
                        AssistantService.Modified=0;
                        AssistantService.viewNode1=new ArrayList<>();
                        AssistantService.xiangxifuntimer=null;
                        AssistantService.clickbianjitimer=null;
                        AssistantService.clickwanchengtimer=null;
                        AssistantService.isimgsavtimer=null;
                        AssistantService.clickbaocuntuptimer=null;
                        AssistantService.gotxiangxitimer=null;
                        AssistantService.clickwulifanhuitimer=null;
                        AssistantService.AddDynamictimer=null;
                        //开始工作
                        AssistantService.Isgetimgsdongdai=true;
                        settings.setImageResource(R.drawable.end_01);
                        settings1.setImageResource(R.drawable.end_02);
                        statestr="暂停";
                        Toast.makeText(FloatService.this,"开始成功",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(FloatService.this,"请进入微信好友朋友圈再开始",Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (statestr.equals("暂停")){
                // The work flag is lowered first, then the same per-run state is cleared as on
                // start.
                AssistantService.Isgetimgsdongdai=false;
                AssistantService.imglistpath=new ArrayList<>();
                AssistantService.imglistCont=-1;
                AssistantService.Nick="";
                AssistantService.Describe="";
                AssistantService.IsDetailed=false;
                AssistantService.Modified=0;
                AssistantService.viewNode1=new ArrayList<>();
                //暂停定时器
                if (AssistantService.xiangxifuntimer!=null){
                    AssistantService.xiangxifuntimer.cancel();
                }
                if (AssistantService.xiangxifunTimerTask!=null){
                    AssistantService.xiangxifunTimerTask.cancel();
                }
                if (AssistantService.clickbianjitimer!=null){
                    AssistantService.clickbianjitimer.cancel();
                }
                if (AssistantService.clickbianjiTimerTask!=null){
                    AssistantService.clickbianjiTimerTask.cancel();
                }
                if (AssistantService.clickwanchengtimer!=null){
                    AssistantService.clickwanchengtimer.cancel();
                }
                if (AssistantService.clickwanchengTimerTask!=null){
                    AssistantService.clickwanchengTimerTask.cancel();
                }
                if (AssistantService.isimgsavtimer!=null){
                    AssistantService.isimgsavtimer.cancel();
                }
                if (AssistantService.isimgsavTimerTask!=null){
                    AssistantService.isimgsavTimerTask.cancel();
                }
                if (AssistantService.clickbaocuntuptimer!=null){
                    AssistantService.clickbaocuntuptimer.cancel();
                }
                if (AssistantService.clickbaocuntupTimerTask!=null){
                    AssistantService.clickbaocuntupTimerTask.cancel();
                }
                if (AssistantService.gotxiangxitimer!=null){
                    AssistantService.gotxiangxitimer.cancel();
                }
                if (AssistantService.gotxiangxiTimerTask!=null){
                    AssistantService.gotxiangxiTimerTask.cancel();
                }
                if (AssistantService.clickwulifanhuitimer!=null){
                    AssistantService.clickwulifanhuitimer.cancel();
                }
                if (AssistantService.clickwulifanhuiTimerTask!=null){
                    AssistantService.clickwulifanhuiTimerTask.cancel();
                }
                if (AssistantService.AddDynamictimer!=null){
                    AssistantService.AddDynamictimer.cancel();
                }
                if (AssistantService.AddDynamicTimerTask!=null){
                    AssistantService.AddDynamicTimerTask.cancel();
                }
                // Icons and state return to the start form, so the next click runs the start
                // branch again and the second button may close the overlay.
                settings.setImageResource(R.drawable.start_01);
                settings1.setImageResource(R.drawable.start_02);
                Toast.makeText(FloatService.this,"暂停成功",Toast.LENGTH_SHORT).show();
                Log.i("暂停成功","结束了");
                statestr="开始";
            }
        }
    };
}
