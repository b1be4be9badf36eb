/*
 * Plain holder of one event's fields; DataManager.event copies each field into a request parameter
 * with a snake_case name, sending gameId as text.
 */
package cn.draritro.data.bean;

/**
 * One event's record.
 */
public class EventBean {
    public int gameId;
    public String utma;
    public String channel;
    public String fromId;
    public String gameVersion;
    public String platformVersion;
    public String version;
    public String userId;
    public String guid;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String vipLevel;
    public String balance;
}
