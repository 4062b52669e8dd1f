/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.model.HostQREntity (the SDK is
 * not published): what a TV's QR code says about it. The code is the prefix, "?", then URL-encoded
 * fields: pkg, ver, name, cid (the TV's push client id), uid. Text that is no TV's code parses to
 * an entity with an empty clientId. Plain Java, also used by the TV stand-in.
 */
package com.iflytek.tvgamesdk.model;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HostQREntity implements Serializable {

    /** Package of the TV game. */
    public String packageName = "";
    /** Version of the TV game. */
    public String versionName = "";
    public String hostName = "";
    /** The TV's push client id. */
    public String clientId = "";
    public String uniqeId = "";

    public HostQREntity(String packageName, String versionName, String hostName, String clientId, String uniqeId) {
        this.packageName = nonNull(packageName);
        this.versionName = nonNull(versionName);
        this.hostName = nonNull(hostName);
        this.clientId = nonNull(clientId);
        this.uniqeId = nonNull(uniqeId);
    }

    public static HostQREntity parseFromQR(String text) {
        Map<String, String> fields = new HashMap<String, String>();
        if (text != null) {
            String query = text.substring(text.indexOf('?') + 1);
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        return new HostQREntity(fields.get("pkg"), fields.get("ver"), fields.get("name"), fields.get("cid"), fields.get("uid"));
    }

    public static String formatToQR(String prefix, HostQREntity entity) {
        return nonNull(prefix) + "?pkg=" + encode(entity.packageName) + "&ver=" + encode(entity.versionName)
                + "&name=" + encode(entity.hostName) + "&cid=" + encode(entity.clientId) + "&uid=" + encode(entity.uniqeId);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
