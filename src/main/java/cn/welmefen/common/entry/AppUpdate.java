/*
 * Update notice from the init answer, with a JSON form that CommonUtil uses to save it and read it
 * back.
 */
package cn.welmefen.common.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app update that the init request announced.
 */
public class AppUpdate {
    public String last_app_version;
    public int is_update;
    public String update_url;
    public int is_auto_cfg;
    public int update_type;
    public int task_id;
    public String title;
    public String content;

    /**
     * Serialises the argument, not this object. A null string field is left out, because
     * JSONObject.put with a null value removes the key; if a JSONException is thrown, the result
     * is "{}".
     */
    public String toJson(AppUpdate update) {
        try {
            return new JSONObject()
                    .put("last_app_version", update.last_app_version)
                    .put("is_update", update.is_update)
                    .put("update_url", update.update_url)
                    .put("is_auto_cfg", update.is_auto_cfg)
                    .put("update_type", update.update_type)
                    .put("task_id", update.task_id)
                    .put("title", update.title)
                    .put("content", update.content)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
