/*
 * Each call builds a form body from the common parameters plus its own: game id, from id, channel,
 * versions and install id. It posts the body with HttpURLConnection, and post parses the JSON
 * answer into a ResultInfo. The calls block, so callers run them on worker threads. The first
 * getInstance picks the server environment once per process by switching HostKKK, and the URL
 * constants read afterwards come from there. Each getInstance returns a new client holding the
 * application context.
 */
package cn.welmefen.control.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.draritro.commonsdk.api.HostKKK;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.HostInfo;
import cn.welmefen.common.entry.ResultInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.util.ChannelConfig;
import cn.welmefen.common.util.Logger;
import cn.welmefen.common.util.ScreenUtil;

/**
 * The SDK's backend calls. Each posts its parameters with the common ones and reads the answer
 * {"code","msg","data"}; a call that fails answers code -1.
 */
public class ApiClient {
    /**
     * Set under the class lock, so only the first getInstance reads the environment setting; a
     * later change takes effect only through a direct chooseHost call.
     */
    private static boolean hostChosen = false;
    private final Context context;

    private ApiClient(Context context) {
        this.context = context;
    }

    public static ApiClient getInstance(Context context) {
        synchronized (ApiClient.class) {
            if (!hostChosen) {
                chooseHost(context);
                hostChosen = true;
            }
        }
        // The application context is kept instead of the activity, so a client that outlives the
        // call doesn't hold the activity.
        return new ApiClient(context.getApplicationContext());
    }

    /**
     * Points HostKKK at the server environment of the settings: demo, test, else online.
     */
    public static void chooseHost(Context context) {
        String env = ChannelConfig.getSetting(context, ChannelConfig.SERVER_ENV);
        Logger.log("server env " + env);
        // Any value other than demo or test, including a missing setting, selects online.
        if ("demo".equals(env))
            HostKKK.changeHostDemo();
        else if ("test".equals(env))
            HostKKK.changeHostTest();
        else
            HostKKK.changeHostOnline();
    }

    public ResultInfo sdkInit(HostInfo host, Map<String, String> extmap) {
        return post(HostKKK.BASIC_URL_INIT_SDK, host, extmap);
    }

    /**
     * The downtime notice file's text, null when it can't be read.
     */
    public String downTime(HostInfo host) {
        try {
            // A plain GET with no parameters, unlike the posted calls.
            HttpURLConnection connection = (HttpURLConnection) new URL(HostKKK.BASIC_URL_DOWNTIME).openConnection();
            // Any status but 200 gives null, as a network error does.
            return connection.getResponseCode() == 200 ? read(connection.getInputStream()) : null;
        } catch (IOException e) {
            Logger.log("downTime " + e);
            return null;
        }
    }

    public ResultInfo userLogin(HostInfo host, int platformId, String channelUserId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("platform_id", platformId + "");
        params.put("channel_user_id", channelUserId);
        params.put("token", token);
        return post(HostKKK.BASIC_URL_USER_LOGIN, host, params);
    }

    public ResultInfo orderCreate(HostInfo host, SdkChargeInfo charge, Map<String, String> ext) {
        // The caller's map is copied, so the puts below leave it unchanged, and a charge field
        // overwrites an extra entry with the same key.
        Map<String, String> params = ext == null ? new HashMap<String, String>() : new HashMap<>(ext);
        params.put("user_id", charge.getUid());
        params.put("amount", charge.getAmount() + "");
        params.put("product_id", charge.getProductId());
        params.put("product_name", charge.getProductName());
        params.put("role_id", charge.getRoleId());
        params.put("server_id", charge.getServerId());
        return post(HostKKK.BASIC_URL_ORDER, host, params);
    }

    public ResultInfo roleCreate(HostInfo host, SdkExtendData data, Map<String, String> ext) {
        return post(HostKKK.BASIC_URL_ROLD_ADD, host, roleParams(data, ext));
    }

    public ResultInfo roleLogin(HostInfo host, SdkExtendData data, Map<String, String> ext) {
        return post(HostKKK.BASIC_URL_ROLD_LOGIN, host, roleParams(data, ext));
    }

    public ResultInfo roleLevelUpdate(HostInfo host, SdkExtendData data, Map<String, String> ext) {
        return post(HostKKK.BASIC_URL_ROLD_LEVEL, host, roleParams(data, ext));
    }

    public ResultInfo getGmUrl(HostInfo host, Map<String, String> map) {
        // Copying needs a non-null map here, unlike the ext maps of the order and role calls,
        // which may be null.
        Map<String, String> params = new HashMap<>(map);
        // user_id comes from the login singleton that ChannelInitListener fills after the server's
        // login.
        params.put("user_id", CommonBackLoginInfo.getInstance().userId);
        return post(HostKKK.BASIC_URL_GM_URL, host, params);
    }

    public ResultInfo reportUpdate(HostInfo host, Map<String, String> params) {
        return post(HostKKK.BASIC_URL_DOWN_STATISTICS, host, params);
    }

    public ResultInfo queryStatus(HostInfo host, String channel, Map<String, String> map) {
        Map<String, String> params = new HashMap<>(map);
        params.put("channel", channel);
        return post(HostKKK.BASIC_URL_QUXUAN_WECHAT_STATE, host, params);
    }

    /**
     * The answer's whole text, null when the call fails.
     */
    public String queryInfo(HostInfo host, String channel, Map<String, String> map) {
        Map<String, String> params = new HashMap<>(map);
        params.put("channel", channel);
        try {
            // send is called directly, so the raw text comes back with no JSON parsing and no code
            // check; a non-200 status also gives null through send's IOException.
            return send(HostKKK.BASIC_URL_QUXUAN_SVIP, withCommon(host, params));
        } catch (IOException e) {
            Logger.log("queryInfo " + e);
            return null;
        }
    }

    /**
     * Posts the parameters, with the common ones, to url. Without a host the channel and its
     * version are left out.
     */
    public ResultInfo post(String url, HostInfo host, Map<String, String> params) {
        ResultInfo result = new ResultInfo();
        try {
            // send throws on network errors and non-200 status, and JSONObject throws on text that
            // isn't JSON or has no integer code; both cases end as code -1.
            JSONObject object = new JSONObject(send(url, withCommon(host, params)));
            result.code = object.getInt("code");
            // optString gives an empty string when msg is absent, so msg is never null after a
            // parsed answer.
            result.msg = object.optString("msg");
            Object data = object.opt("data");
            // data may be an object, an array or a plain value and is kept as its JSON text; e.g.
            // {"code":0,"data":{"user_id":"1"}} keeps {"user_id":"1"}, while a JSON null or no
            // data gives null.
            result.data = data == null || data == JSONObject.NULL ? null : data.toString();
        } catch (IOException | JSONException e) {
            Logger.log(url + " " + e);
            result.code = -1;
            // The server's message, if any, is replaced by a generic network error message.
            result.msg = "网络异常，请稍后重试";
        }
        return result;
    }

    private Map<String, String> withCommon(HostInfo host, Map<String, String> params) {
        // Common keys go in first and the caller's after, so a caller's parameter with the same
        // name, e.g. utma, wins.
        Map<String, String> all = new HashMap<>();
        ChannelConfig channelConfig = new ChannelConfig();
        all.put("game_id", channelConfig.getGameId(context) + "");
        all.put("from_id", channelConfig.getFromId(context) + "");
        // Without a host the two channel keys are left out of the body altogether.
        if (host != null) {
            all.put("channel", host.channel);
            all.put("platform_version", host.platformVersion);
        }
        all.put("sdk_version", HostKKK.SDK_VERSION);
        all.put("app_version", ScreenUtil.getVersionName(context));
        all.put("utma", ScreenUtil.getUtma(context));
        // Null params add nothing, and only the common keys are sent.
        if (params != null)
            all.putAll(params);
        return all;
    }

    private static String send(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are dropped, so a field the caller doesn't have is left out of the body
            // rather than sent as the text null.
            if (entry.getValue() == null)
                continue;
            // An ampersand goes before every pair except the first.
            if (body.length() > 0)
                body.append('&');
            // Keys and values are URL-encoded as UTF-8; e.g. the value a b&c is sent as a+b%26c.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read give up after 15 seconds with an IOException, which post turns
        // into code -1.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream finishes the body before the status is asked for.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200, such as 404 or 500, becomes an IOException and reaches the caller's
        // catch.
        if (connection.getResponseCode() != 200)
            throw new IOException("HTTP " + connection.getResponseCode());
        return read(connection.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        // The try closes the stream it was given, whether reading succeeds or fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1)
                out.write(buffer, 0, n);
            // The bytes are decoded once at the end, so a multibyte character split across two
            // reads still comes out whole.
            return out.toString("UTF-8");
        }
    }

    private Map<String, String> roleParams(SdkExtendData data, Map<String, String> ext) {
        // Same copy rule as orderCreate: ext may be null, is never changed, and the role fields
        // below win on a key clash.
        Map<String, String> params = ext == null ? new HashMap<String, String>() : new HashMap<>(ext);
        // user_id comes from the login singleton, so role reports carry the last server login's
        // user.
        params.put("user_id", CommonBackLoginInfo.getInstance().userId);
        params.put("server_id", data.getServceId());
        params.put("server_name", data.getServceName());
        params.put("role_id", data.getRoleId());
        params.put("role_name", data.getRoleName());
        params.put("role_level", data.getRoleLevel());
        params.put("balance", data.getUserMoney());
        params.put("vip_level", data.getVipLevel());
        params.put("guild_name", data.getPartyname());
        params.put("guild_id", data.getPartyid());
        params.put("fighting", data.getPower());
        params.put("role_ctime", data.getRoleCTime());
        return params;
    }
}
