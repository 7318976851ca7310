/*
 * Shows a full-screen splash, then opens the login or home screen. onCreate picks the target from
 * the stored token and account_status and starts a 3000 ms background wait that opens it. A tap on
 * the image opens the target at once, and the timer then skips its own start once this screen is
 * finishing. Push is set up here, with its registration id stored through DeviceUtils, and the
 * push library is told of each pause and resume.
 */
package com.zalvanex.worker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.e.a.b_2;
import com.zalvanex.worker.utils.DeviceUtils;
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.VersionUtil;
import com.brivaria.framework.activity.ActivitiesManager;
import com.brivaria.version_update.AndroidUpdateSDK;

/**
 * 用于显示欢迎页
 */
public class WelcomeActivity extends Activity {

    private ImageView welcome_image;

    /**
     * Waits 3000 ms off the main thread, then opens cls and closes this screen, unless the screen
     * is already closing (a tap has opened the next one, or back closed it). cls is chosen before the wait starts. An
     * interrupted sleep still goes on to open the next screen.
     */
    private void delay(final Class cls) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // These two calls run on the background thread after the wait, even when the
                // screen is already closing, because the finishing check comes after them.
                VersionUtil.cleanVersionData();
                AndroidUpdateSDK.getInstance().init(WelcomeActivity.this);
                if (isFinishing()) return;
                Intent intent = new Intent(getApplicationContext(), cls);
                startActivity(intent);
                finish();
            }
        }.start();
    }

    /**
     * Returns null when the preferences file has no such key, which isFirstTime relies on.
     */
    private String getUserInfoByKeyName(String fileName, String keyName) {
        String value = null;
        SharedPreferences settings =
                getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        value = settings.getString(keyName, null);
        return value;
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The registration id is read right after init and handed to DeviceUtils.
        String reg = JPushInterface.getRegistrationID(this);
        DeviceUtils.setRegistrationId(getApplicationContext(), reg);
    }

    /**
     * 首次登陆判断
     *
     * @return true 是, false 否
     */
    private boolean isFirstTime() {
        String token = getUserInfoByKeyName("userInfo", "token");
        // A missing token means no stored login, so the user is sent to the login screen.
        return token == null;
    }

    /**
     * Only account_status 1 leads to the home screen. A missing token, or a status of -1, 2 or any
     * other value, leads to LoginActivity; for example, a stored token with status 2 still opens
     * login.
     */
    private Class whichToJump() {
        Class cls = null;
        if (isFirstTime()) {
            cls = LoginActivity.class;
        } else {
            int status = SPUtils.getInt(getApplicationContext(), "userInfo", "account_status");
            if (status == 1) {
                cls = HomeWorkerActivity.class;
            } else if (status == -1) {
                cls = LoginActivity.class;
            } else if (status == 2) {
                cls = LoginActivity.class;
            } else {
                cls = LoginActivity.class;
            }
        }
        return cls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        welcome_image = (ImageView) findViewById(R.id.welcome_image);
        welcome_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image goes straight to the screen whichToJump chooses.
                Intent it = new Intent(getApplication(), whichToJump());
                startActivity(it);
                finish();
            }
        });

        // 添加到activity集合中
        ActivitiesManager.getInstance().addActivity(this);
        // 3 秒后移到下一个页面
        delay(whichToJump());
        initJPush();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The push library gets a pause call here and a resume call in onResume, in step with this
        // screen's lifecycle.
        JPushInterface.onPause(this);
        b_2.a(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        b_2.b(this);
    }
}
