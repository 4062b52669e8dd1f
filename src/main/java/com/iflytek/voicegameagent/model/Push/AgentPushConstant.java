/*
 * Message type codes for the push channel, split by direction prefix; the same number recurs in
 * both directions, e.g. 0x0B means bind either way, so the prefix decides the meaning.
 */
package com.iflytek.voicegameagent.model.Push;

public class AgentPushConstant {

    public static final int A2S_Login = 0x00000001;//普通登陆
    public static final int S2A_Login = 0x00000001;//普通登陆

    public static final int S2A_Bind = 0x0000000B;//绑定
    public static final int S2A_Recv = 0x0000000C;//推送消息
    public static final int S2A_Check = 0x0000000D;//在线查询
    public static final int S2A_DisConnect = 0x0000000E;// 断开连接

    public static final int A2S_Bind = 0x0000000B;//绑定
    public static final int A2S_Send = 0x0000000C;//发送数据
    public static final int A2S_Check = 0x0000000D;//在线查询
}
