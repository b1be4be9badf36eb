/*
 * Process-wide singleton that turns an EventBean into a flat map of request parameters and posts
 * it to the event endpoint on a background thread. applicationOnCreate must run first, because
 * event builds its ApiClient from the stored Application. Each call queues one post and returns at
 * once, without waiting for the server's answer or reporting it.
 */
package cn.draritro.data;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

import cn.draritro.commonsdk.api.HostKKK;
import cn.draritro.data.bean.EventBean;
import cn.welmefen.common.util.Logger;
import cn.welmefen.control.net.ApiClient;
import cn.welmefen.control.util.ThreadManager;

/**
 * The data module: posts the game's events.
 */
public class DataManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final DataManager INSTANCE = new DataManager();
    private Application application;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void applicationOnCreate(Application application) {
        // Until this runs, the field is null, and event passes null to ApiClient.getInstance.
        this.application = application;
        Logger.log("数据统计已开启");
    }

    public void event(Activity activity, String name, EventBean bean) {
        // Final so the Runnable can capture it; the map is fully built on the caller's thread
        // before the task is queued.
        final HashMap<String, String> params = new HashMap<>();
        params.put("event", name);
        // gameId is an int, and concatenating an empty string turns it into text: 12 becomes "12".
        params.put("game_id", bean.gameId + "");
        params.put("utma", bean.utma);
        params.put("channel", bean.channel);
        params.put("from_id", bean.fromId);
        params.put("app_version", bean.gameVersion);
        params.put("platform_version", bean.platformVersion);
        params.put("version", bean.version);
        params.put("user_id", bean.userId);
        params.put("guid", bean.guid);
        params.put("server_id", bean.serverId);
        params.put("server_name", bean.serverName);
        params.put("role_id", bean.roleId);
        params.put("role_name", bean.roleName);
        params.put("role_level", bean.roleLevel);
        params.put("vip_level", bean.vipLevel);
        params.put("balance", bean.balance);
        final ApiClient client = ApiClient.getInstance(application);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The second argument is null; only the parameter map carries the event.
                client.post(HostKKK.BASIC_URL_EVENT, null, params);
            }
        });
    }
}
