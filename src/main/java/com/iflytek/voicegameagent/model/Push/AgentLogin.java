/*
 * Login request carrying a device uuid, plus a static helper that derives it: an MD5 of MAC
 * address and IMEI when available, otherwise a random UUID kept in config so later calls reuse it.
 */
package com.iflytek.voicegameagent.model.Push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.tvgamesdk.push.codec.ByteUtils;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.voicegameagent.common.Common;

import java.io.Serializable;
import java.util.UUID;

public class AgentLogin implements Serializable {
    @Expose
    @SerializedName("uuid")
    public String uuid;

    private static String uuid_ = "";

    public AgentLogin(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "AgentLogin{" +
                "uuid='" + uuid + '\'' +
                '}';
    }

    /**
     * Recomputes on every call and caches the result in the static uuid_; the stored login_uuid is
     * read only when the hashed device string is empty, and a new random UUID is saved only when
     * nothing is stored yet.
     */
    public static String getUuid() {
        uuid_ = PhoneUtil.getMacAddress() + PhoneUtil.getIMEI();
        if (StringUtil.isNotEmpty(uuid_)) {
            uuid_ = ByteUtils.md5(uuid_);
        }
        if (StringUtil.isEmpty(uuid_)) {
            if (StringUtil.isNotEmpty(Common.getCommon().getConfigValue("login_uuid"))) {
                uuid_ = Common.getCommon().getConfigValue("login_uuid");
            } else {
                uuid_ = UUID.randomUUID().toString();
                Common.getCommon().saveConfigValue("login_uuid", uuid_);
            }
        }

        return uuid_;

    }
}
