/*
 * Working replacement of the maker's SDK interface com.iflytek.tvgamesdk.agent.IAllJoynCallBack (the
 * SDK is not published): what AllJoynConnectManager reports, always on the main thread.
 */
package com.iflytek.tvgamesdk.agent;

import java.util.List;

public interface IAllJoynCallBack {

    enum ERROR_TAG {
        CONNECT_ERROR
    }

    /** The TVs the latest discovery rounds found. */
    void onFind(List<AllJoynChannel> channels);

    void onConnect(AllJoynChannel channel);

    void onReceiveMsg(String msg);

    /** The session ended from the TV's side or broke; not called for disconnect(). */
    void onDisconnect(AllJoynChannel channel);

    void onError(ERROR_TAG errorTag);
}
