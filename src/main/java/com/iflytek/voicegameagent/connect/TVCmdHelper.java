/*
 * Static helpers that each build an Agent2TVEvent tagged with the phone's IMEI and an action name,
 * then pass it to the channel's sendCmd. Whichever TVChannel subclass is passed decides the
 * transport.
 */
package com.iflytek.voicegameagent.connect;

import com.google.gson.Gson;
import com.iflytek.tvgamesdk.agent.AllJoynConnectManager;
import com.iflytek.tvgamesdk.model.Agent2TVEvent;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.voicegamelib.model.VoiceEvent;

public class TVCmdHelper {

    static Gson gson = new Gson();

    public static void confirmOut(TVChannel channel) {
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_CONFIRM");
        channel.sendCmd(openEvent);
    }

    public static void cancelOut(TVChannel channel) {
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_CANCEL");
        channel.sendCmd(openEvent);
    }

    public static void notify(TVChannel channel, String response) {
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_ERROR");
        // The error action carries a tip voice event with the response text as its middle
        // argument.
        openEvent.voiceEvent = VoiceEvent.Builder.newTipEvent("",response, "");
        channel.sendCmd(openEvent);
    }

    public static void pass(TVChannel channel) {
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_PASS");
        channel.sendCmd(openEvent);
    }

    public static void startRecord(TVChannel channel) {
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_RECORD_START");
        channel.sendCmd(openEvent);
    }

    public static void stopRecord(TVChannel channel) {
        // Pending AllJoyn messages are cleared first, whatever the channel's transport, so earlier
        // queued data is not sent after the stop command.
        AllJoynConnectManager.globalInstance().clearAllPendingMessage();
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_RECORD_STOP");
        channel.sendCmd(openEvent);
    }

    public static void voiceDealOver(TVChannel channel){
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_RECORD_CANCEL");
        channel.sendCmd(openEvent);
    }
    public static void sendVolumeAction(TVChannel channel, int value){
        // The volume value travels as the event's extra argument.
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_RECORD_VOLUME",value);
        channel.sendCmd(openEvent);
    }

    public static void sendPadEvent(TVChannel channel,String padKeyName){
        // The key name is sent as the action itself, with no mapping.
        Agent2TVEvent openEvent = Agent2TVEvent.create(PhoneUtil.getIMEI(), padKeyName);
        channel.sendCmd(openEvent);
    }
}
