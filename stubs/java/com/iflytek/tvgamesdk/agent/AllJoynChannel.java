/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.agent.AllJoynChannel (the SDK is
 * not published): a TV found on the LAN, as its discovery answer says (JSON of this class) plus
 * the address the answer came from. Equal by channel. Plain Java, also used by the TV stand-in.
 */
package com.iflytek.tvgamesdk.agent;

import java.io.Serializable;

public class AllJoynChannel implements Serializable {

    private String channel = "";
    private String channelName = "";
    private String uniqeId = "";
    /** Where the TV takes sessions (TCP). */
    private String host = "";
    private int sessionPort;

    public AllJoynChannel(String channel, String channelName, String uniqeId, String host, int sessionPort) {
        this.channel = channel;
        this.channelName = channelName;
        this.uniqeId = uniqeId;
        this.host = host;
        this.sessionPort = sessionPort;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getUniqeId() {
        return uniqeId;
    }

    String getHost() {
        return host;
    }

    int getSessionPort() {
        return sessionPort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AllJoynChannel)) return false;
        String other = ((AllJoynChannel) o).channel;
        return channel == null ? other == null : channel.equals(other);
    }

    @Override
    public int hashCode() {
        return channel == null ? 0 : channel.hashCode();
    }

    @Override
    public String toString() {
        return "AllJoynChannel{" + channel + ", " + channelName + ", " + host + ":" + sessionPort + "}";
    }
}
