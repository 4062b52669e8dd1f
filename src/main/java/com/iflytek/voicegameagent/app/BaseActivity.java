/*
 * Base activity for the app's screens: it subscribes each instance to the default EventBus and to
 * EventExit.exitEventBus from onCreate to onDestroy, and reports resume and pause to DCAgent. Any
 * EventExit posted on exitEventBus finishes every live subclass instance. tryExit gives back-press
 * double-tap exit: the first press shows a toast and a reset is scheduled 2000 ms later, and a
 * second press inside that window runs exitApp.
 */
package com.iflytek.voicegameagent.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.dataeye.DCAgent;
import com.iflytek.voicegameagent.connect.TVChannelHelper;
import com.iflytek.voicegameagent.event.EventExit;

import de.greenrobot.event.EventBus;

public class BaseActivity extends ActionBarActivity {
    /**
     * Created on the thread that builds the activity, so tryExit's reset runnable runs on that
     * thread's looper.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        EventExit.exitEventBus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DCAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventExit.exitEventBus.unregister(this);
    }

    /**
     * Default handler for events posted on the bus; subclasses handle specific event types.
     */
    public void onEvent(Object event) {

    }

    /**
     * Final, so subclasses cannot stop an exit broadcast from closing them.
     */
    public final void onEvent(EventExit event) {
        finish();
    }

    /**
     * Killing the process is the last step because nothing after it runs, so the channel
     * disconnect and the DCAgent exit report must come first.
     */
    final void exitApp() {
        if (!isFinishing()) {
            finish();
        }
        TVChannelHelper.disconnectAllConnectChannel();
        DCAgent.onKillProcessOrExit();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private int backPressCount = 0;

    /**
     * Example: a press at 0 s sets the count to 1 and shows a toast, and a press at 1.5 s makes it
     * 2 and exits. If the second press comes after 2 s, the reset has set the count back to 0, so
     * it counts as a first press again.
     */
    final void tryExit() {
        backPressCount++;
        if (backPressCount > 1) {
            exitApp();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
            Toast.makeText(this, "再按一次退出到桌面", Toast.LENGTH_SHORT).show();
        }
    }
}
