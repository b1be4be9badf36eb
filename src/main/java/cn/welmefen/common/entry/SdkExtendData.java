/*
 * Mutable bean that carries a role's server, identity, level, money, VIP level, party, power and
 * creation time between the game and the reporting calls. Every value is a String, including
 * numeric ones such as the level and the creation time, and any field that is never set stays
 * null. toString lists all eleven fields in declaration order for logging.
 */
package cn.welmefen.common.entry;

/**
 * The game's role, as the game reports it.
 */
public class SdkExtendData {
    /**
     * Spelled servceId in the field, getter and setter alike, so callers must use setServceId and
     * getServceId.
     */
    private String servceId;
    private String servceName;
    private String roleId;
    private String roleName;
    /**
     * Stored as text, so a caller that needs a number must parse it first.
     */
    private String roleLevel;
    /**
     * Held as text like every other field here; no unit or format is checked.
     */
    private String userMoney;
    private String vipLevel;
    private String partyname;
    private String partyid;
    private String power;
    /**
     * Creation time as text; the example game stores whole seconds since the epoch.
     */
    private String roleCTime;

    public String getServceId() {
        return servceId;
    }

    public void setServceId(String servceId) {
        this.servceId = servceId;
    }

    public String getServceName() {
        return servceName;
    }

    public void setServceName(String servceName) {
        this.servceName = servceName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getPartyid() {
        return partyid;
    }

    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    @Override
    public String toString() {
        // Values are concatenated without quotes, so an unset field prints as null and a value
        // that contains a comma is not delimited.
        return "SdkExtendData{" +
                "servceId=" + servceId +
                ", servceName=" + servceName +
                ", roleId=" + roleId +
                ", roleName=" + roleName +
                ", roleLevel=" + roleLevel +
                ", userMoney=" + userMoney +
                ", vipLevel=" + vipLevel +
                ", partyname=" + partyname +
                ", partyid=" + partyid +
                ", power=" + power +
                ", roleCTime=" + roleCTime +
                '}';
    }
}
