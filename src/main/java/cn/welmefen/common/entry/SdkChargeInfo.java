/*
 * Mutable bean for one payment, passed between the game, the manager and the channel: the game
 * fills in product, amount, role and server, while state, msg, uid, orderId, orderSign and
 * callBackInfo hold the order side. Every field starts at its Java default, so unset strings are
 * null, amount is 0 and state is false.
 */
package cn.welmefen.common.entry;

/**
 * One payment: what the game asks for, and the order that the server made for it.
 */
public class SdkChargeInfo {
    private boolean state;
    private String msg;
    private String uid;
    private String orderId;
    private String orderSign;
    private String productId;
    private String productName;
    /**
     * Whole fen, the smallest currency unit: 600 is 6.00 yuan; as an int, it tops out at
     * 2147483647 fen, about 21.47 million yuan.
     */
    private int amount;
    private String roleId;
    private String serverId;
    /**
     * Carried as opaque text; this class only stores it and hands it back.
     */
    private String callBackInfo;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * In fen.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCallBackInfo() {
        return callBackInfo;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }
}
