/*
 * Mutable holder for one purchase, filled in by the game and completed by YZXSDK.onPayOrder, which
 * posts six of its fields as the order form.
 */
package com.lanlevio.platfrom.core.plugin.pay;

/**
 * 支付参数：price 单位为分；orderID、time、sign 由平台下单后填入
 */
public class YZXPayParams {
    private String productId;
    private String productName;
    private int buyNum;
    /**
     * Integer count of fen, sent as its decimal text; 1990 means 19.90 yuan.
     */
    private int price;
    private String serverId;
    /**
     * serverName, roleName and roleLevel are not among the form fields that onPayOrder posts.
     */
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    /**
     * orderID, time and sign stay null until onPayOrder parses a successful server reply into
     * them.
     */
    private String orderID;
    private String time;
    private String sign;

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

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Getter for orderID under this name; the class has no getOrderID.
     */
    public String onPayOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
