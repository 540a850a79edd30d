/*
 * Shows the same draggable overlay as FloatService, but drives a batch job in AssistantService
 * that its flags name download and batch forward. The label starts as "0/N", where N is the size
 * of AssistantService.batchForwardList when the overlay is built, and a start click is refused
 * while N is zero. Start needs the accessibility service to be enabled and the foreground window
 * class to be one of two accepted names. It then resets counters and timer references and raises
 * IsDownLoad and IsstarbatchForward. Pause lowers IsDownLoad and cancels each timer and task that
 * is set. The state string is static here, so upstarImg can return the overlay to the start state
 * from outside.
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

//悬浮框
public class FloatService1 extends Service {
    /**
     * Layout params of the overlay, edited in place by the drag handler and passed back to the
     * window manager.
     */
    WindowManager.LayoutParams params;
    WindowManager manager;
    LinearLayout mFloatLayout;
    /**
     * Static view references shared with the static update methods; null until onCreate has built
     * the overlay, so those methods must only be called after that.
     */
    static ImageView settings;
    static ImageView settings1;
    static TextView settingstext;
    private int x;
    private int y;
    /**
     * Static, unlike in FloatService, so the static upstarImg can reset it when other code ends a
     * run; "开始" means the next click starts, "暂停" means it pauses.
     */
    static String statestr="开始";

    //静态
    private static FloatService1 Instance;
    /**
     * Starts the service only when no instance is recorded, so repeated calls while the overlay
     * exists do nothing.
     */
    public static void ShowFloat(Context context){
        if (Instance==null){
            Intent intent=new Intent(context,FloatService1.class);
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
        // Recorded before the overlay is built so HideFloat can reach this instance once creation
        // finishes.
        Instance=this;
        SetFloatView();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Instance is cleared first so ShowFloat can start a new service later; the view is removed
     * before the service stops.
     */
    public void Hide(){
        Instance=null;
        manager.removeView(mFloatLayout);
        stopSelf();
        onDestroy();
    }
    //设置悬浮框
    private void SetFloatView(){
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
        // Read once at creation, so the label's total does not follow later changes to the list
        // unless other code rewrites it through uptext; a list of 12 items gives "0/12".
        String sum=AssistantService.batchForwardList.size()+"";
        settingstext.setText("0/"+sum);
        //测量布局
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Both buttons share the drag listener, so either one moves the overlay; each has its own
        // click listener.
        settings.setOnTouchListener(touchListener);
        settings.setOnClickListener(clickListener);
        settings1.setOnTouchListener(touchListener);
        settings1.setOnClickListener(clickListener1);
    }

    /**
     * Swaps both icons to end_03 and end_04 without changing the state.
     */
    public static void uplodImgtext(){
        settings.setImageResource(R.drawable.end_03);
        settings1.setImageResource(R.drawable.end_04);
    }
    public static void upebdImg(){
        settings.setImageResource(R.drawable.end_01);
        settings1.setImageResource(R.drawable.end_02);
    }
    /**
     * Besides a pause click, this is the way to put the state back to start; after it, the first
     * button starts a new run and the second may close the overlay.
     */
    public static void upstarImg(){
        settings.setImageResource(R.drawable.start_01);
        settings1.setImageResource(R.drawable.start_02);
        statestr="开始";
    }
    /**
     * Same first icon as uplodImgtext but end_05 on the second button; the state is unchanged.
     */
    public static void DownloadImgtext(){
        settings.setImageResource(R.drawable.end_03);
        settings1.setImageResource(R.drawable.end_05);
    }
    /**
     * Callers must keep the "a/b" form, because the start check splits this text on "/" and reads
     * the part after the slash.
     */
    public static void uptext(String text){
        settingstext.setText(text);
    }
    /**
     * 注册设置悬浮窗属性
     * @return WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams getFloatParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;   // 置于应用之上的窗口类型 重要
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;     // 设置悬浮窗口的行为（不可聚焦就是焦点不触发）
        // Same right-centre anchoring as FloatService, so drag steps are subtracted from params.x
        // and added to params.y.
        wmParams.gravity = Gravity.CENTER | Gravity.RIGHT;       //位置
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }
    //拖动悬浮框
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Same drag handling as FloatService; returning false lets the view's own touch handling
        // run, so clicks still fire.
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Example: a move from raw (300, 400) to (310, 380) gives movedX 10 and movedY
                    // -20, so params.x drops by 10 and params.y drops by 20, moving the window
                    // right and up with the finger.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    // Keeping the latest position makes each move apply only the step since the
                    // previous event.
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
            // Closing is allowed only in the start state, so the overlay cannot be removed while a
            // run is marked active.
            if (statestr.equals("开始")){
                HideFloat();
            }
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (statestr.equals("开始")){
                // Example: "3/12" splits into "3" and "12"; since "12" is not "0" the start
                // continues, while "0/0" stops here with a toast asking the user to choose the
                // items to forward again.
                if (!settingstext.getText().toString().split("/")[1].equals("0")){
                    // When the accessibility service is not enabled, the user gets a toast and the
                    // system accessibility settings screen, and the state stays at start.
                    boolean isStar=AssistantService.isStartAccessibilityService(FloatService1.this,"com.elbetia.nhwxshareserver.AssistantService");
                    if (!isStar){
                        Toast.makeText(FloatService1.this,"启动失败,请先开启拿货网助手无障碍服务后再试",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is needed because this activity is started from a service
                        // context.
                        startActivity(intent);
                    }else{
                        // Accepted only on one of two window class names; any other name gives a
                        // toast and leaves icons and state at start.
                        if (AssistantService.WindowsClassname.equals("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI")||AssistantService.WindowsClassname.equals("com.tencent.mm.ui.LauncherUI")){
                            // With IsbatchForward1 set, either accepted window is enough and
                            // batchForward is reset to 0; without it only the first class name is
                            // accepted, and the other one gives a toast and returns.
                            if (AssistantService.IsbatchForward1){
                                AssistantService.batchForward=0;
                                //初始化定时器
                                AssistantService.Downloadcont=0;
                                AssistantService.Downloaderocont=0;
                                AssistantService.isdolodtimer=null;
                                AssistantService.isdolodTimerTask=null;
                                AssistantService.clickfaxiantimer=null;
                                AssistantService.clickfaxianTimerTask=null;
                                AssistantService.clickpengyouquantimer=null;
                                AssistantService.clickpengyouquanTimerTask=null;
                                AssistantService.clickxiangjifabutimer=null;
                                AssistantService.clickxiangjifabuTimerTask=null;
                                AssistantService.clickxiangcexuanzetimer=null;
                                AssistantService.clickxiangcexuanzeTimerTask=null;
                                AssistantService.xuanzetupiantimer=null;
                                AssistantService.xuanzetupianTimerTask=null;
                                AssistantService.zhantiewenbentimer=null;
                                AssistantService.zhantiewenbenTimerTask=null;
                                //开始工作
                                AssistantService.IsstarbatchForward=true;
                                AssistantService.IsDownLoad=true;
                            }else {
                                // Same resets and flags as the branch above, except that
                                // batchForward keeps its value here.
                                if (AssistantService.WindowsClassname.equals("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI")){
                                    AssistantService.Downloadcont=0;
                                    AssistantService.Downloaderocont=0;
                                    //初始化定时器
                                    AssistantService.isdolodtimer=null;
                                    AssistantService.isdolodTimerTask=null;
                                    AssistantService.clickfaxiantimer=null;
                                    AssistantService.clickfaxianTimerTask=null;
                                    AssistantService.clickpengyouquantimer=null;
                                    AssistantService.clickpengyouquanTimerTask=null;
                                    AssistantService.clickxiangjifabutimer=null;
                                    AssistantService.clickxiangjifabuTimerTask=null;
                                    AssistantService.clickxiangcexuanzetimer=null;
                                    AssistantService.clickxiangcexuanzeTimerTask=null;
                                    AssistantService.xuanzetupiantimer=null;
                                    AssistantService.xuanzetupianTimerTask=null;
                                    AssistantService.zhantiewenbentimer=null;
                                    AssistantService.zhantiewenbenTimerTask=null;
                                    //开始工作
                                    AssistantService.IsDownLoad=true;
                                    AssistantService.IsstarbatchForward=true;
                                }else {
                                    Toast.makeText(FloatService1.this,"请进入微信朋友圈再开始",Toast.LENGTH_SHORT).show();
                                    // The return skips the icon and state update below, so the
                                    // overlay stays in the start state.
                                    return;
                                }
                            }
                            // Reached only after one of the two branches above has raised the
                            // flags.
                            settings.setImageResource(R.drawable.end_01);
                            settings1.setImageResource(R.drawable.end_02);
                            statestr="暂停";
                            Toast.makeText(FloatService1.this,"开始成功",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(FloatService1.this,"请进入微信朋友圈再开始",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    Toast.makeText(FloatService1.this,"开始失败,请重新选择转发动态",Toast.LENGTH_SHORT).show();
                }
            }else if (statestr.equals("暂停")){
                // Lowers the download flag, then cancels each timer and task that is set; the
                // references themselves are set to null on the next start.
                AssistantService.IsDownLoad=false;
                //暂停定时器
                if (AssistantService.clickpengyouquantimer!=null){
                    AssistantService.clickpengyouquantimer.cancel();
                }
                if (AssistantService.clickpengyouquanTimerTask!=null){
                    AssistantService.clickpengyouquanTimerTask.cancel();
                }
                if (AssistantService.clickxiangcexuanzetimer!=null){
                    AssistantService.clickxiangcexuanzetimer.cancel();
                }
                if (AssistantService.clickxiangcexuanzeTimerTask!=null){
                    AssistantService.clickxiangcexuanzeTimerTask.cancel();
                }

                if (AssistantService.isdolodtimer!=null){
                    AssistantService.isdolodtimer.cancel();
                }
                if (AssistantService.isdolodTimerTask!=null){
                    AssistantService.isdolodTimerTask.cancel();
                }

                if (AssistantService.clickfaxiantimer!=null){
                    AssistantService.clickfaxiantimer.cancel();
                }
                if (AssistantService.clickfaxianTimerTask!=null){
                    AssistantService.clickfaxianTimerTask.cancel();
                }

                if (AssistantService.clickxiangjifabutimer!=null){
                    AssistantService.clickxiangjifabutimer.cancel();
                }
                if (AssistantService.clickxiangjifabuTimerTask!=null){
                    AssistantService.clickxiangjifabuTimerTask.cancel();
                }

                if (AssistantService.xuanzetupiantimer!=null){
                    AssistantService.xuanzetupiantimer.cancel();
                }
                if (AssistantService.xuanzetupianTimerTask!=null){
                    AssistantService.xuanzetupianTimerTask.cancel();
                }

                if (AssistantService.zhantiewenbentimer!=null){
                    AssistantService.zhantiewenbentimer.cancel();
                }
                if (AssistantService.zhantiewenbenTimerTask!=null){
                    AssistantService.zhantiewenbenTimerTask.cancel();
                }
                // Icons and state return to the start form, so the next click on the first button
                // begins a new run.
                settings.setImageResource(R.drawable.start_01);
                settings1.setImageResource(R.drawable.start_02);
                Toast.makeText(FloatService1.this,"暂停成功",Toast.LENGTH_SHORT).show();
                Log.i("暂停成功","结束了");
                statestr="开始";
            }
        }
    };
}
