/*
 * Splash screen that waits two seconds, then opens Login or TabHostActivity and closes itself. A
 * launch counter in the "count" preferences file decides the route. On the first run, with count
 * 0, Login opens; on later runs, a non-empty idToken in the "server" preferences opens
 * TabHostActivity instead. The counter is incremented and committed after each routing.
 */
package com.evritec.kuai.serve.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evritec.kuai.serve.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进入导航界面
 *
 */
public class LoadingActivity extends Activity {
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private int count;
	/**
	 * Declared final so that onDestroy cancels the same timer that load scheduled on.
	 */
	private final Timer timer = new Timer();
	
	@SuppressWarnings("deprecation")
	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		
		preferences = getSharedPreferences("count", Context.MODE_WORLD_READABLE);
		sharedPreferences = getSharedPreferences("server", Context.MODE_PRIVATE);
		
		//判断程序是否是第一次运行, 并且从sharepreference中读取数据， 默认是0
		count = preferences.getInt("count", 0);
		
		load();
	}

	// 两秒内离开时不再进入后一个界面
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	//设置界面进入时间，两秒自动进入后一个界面
	public void load(){
		timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // For example, the first launch reads count 0, opens Login and stores 1. From then
                // on count is at least 1, so the stored idToken decides the route.
                if (count == 0) 
                    startActivity(new Intent(LoadingActivity.this, Login.class));
                else{
                    if(sharedPreferences.getString("idToken", "").length() != 0)
                        startActivity(new Intent(LoadingActivity.this, TabHostActivity.class));
                    else
                        startActivity(new Intent(LoadingActivity.this, Login.class));
                }
                // The increment happens only when the task runs, so a splash that is left within
                // two seconds does not advance the counter.
                editor = preferences.edit();
                
                //存入数据
                editor.putInt("count", ++count);
                //提交当前数据
                editor.commit();
                
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            }
        }, 2000);
	}
}
