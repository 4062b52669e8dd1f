/*
 * Sets up process-wide state at start: registers the app context, loads config, settles the push
 * port, then starts the channel manager and speech notifications. onTerminate releases the channel
 * manager.
 */
package com.iflytek.voicegameagent.app;

import android.app.Application;

import com.iflytek.app.GlobalContext;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.common.CommonConfig;
import com.iflytek.tvgamesdk.common.PushServiceConfig;
import com.iflytek.tvgamesdk.common.RunConfig;
import com.iflytek.voicegameagent.connect.TVChannelManager;
import com.iflytek.voicegameagent.utils.SpeechNotifyUtil;

public class MobileAgentApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        GlobalContext.setAppInstance(this);
        CommonConfig.init("tvgame.voicegameagent.CommonConfig");
        RunConfig.init("\u624b\u673a\u63a7\u5236\u7aef", this);

        Logger.logFlag = false;

        // A port of -1 or 9091 becomes 9092; any other stored port is kept, e.g. 8080 stays 8080.
        if (PushServiceConfig.getPushPort() == -1 || PushServiceConfig.getPushPort() == 9091) {
            PushServiceConfig.setPushPort(9092);
        }

        TVChannelManager.getInstance().init(this);

        SpeechNotifyUtil.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // On production devices Android does not call onTerminate, so this release runs only in
        // emulated process environments.
        TVChannelManager.getInstance().release();
    }

}
