/*
 * Builds a vertical column of two buttons in code, with no layout resource. The first opens the
 * save-moments floating window through FloatService.ShowFloat and the second opens the
 * batch-forward window through FloatService1.ShowFloat, each given this activity as its Context.
 */
package com.elbetia.nhwxshareserver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

//启动页: 打开两个悬浮框
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button save=new Button(this);
        save.setText("保存好友朋友圈");
        save.setOnClickListener(v -> FloatService.ShowFloat(this));
        Button forward=new Button(this);
        forward.setText("批量转发");
        forward.setOnClickListener(v -> FloatService1.ShowFloat(this));
        layout.addView(save);
        layout.addView(forward);
        setContentView(layout);
    }
}
