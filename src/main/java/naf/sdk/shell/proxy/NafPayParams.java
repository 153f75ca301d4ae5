/*
 * Mutable holder for one payment request: server, role, price, product, callback URL, an extension
 * string and two order references; each field has a plain getter and setter and stays 0 or null
 * until set.
 */
package naf.sdk.shell.proxy;

import naf.sdk.common.bean.IOrder;

/** The game's pay request (totalPrice as the game's amount; orderId is the CP's order id) and the server's order for it. */
public class NafPayParams {
    /**
     * serverId is numeric and serverName is free text; nothing here ties the two together.
     */
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    /**
     * A plain int with no check, so zero or negative values are stored as given.
     */
    private int totalPrice;
    /**
     * Kept exactly as the game passes it; nothing in this class reads or checks the URL.
     */
    private String callBackUrl;
    /**
     * Free-form string, passed along unparsed.
     */
    private String extension;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Set by the game, while nafOrder holds the server's order, so both can sit on one object.
     */
    private String orderId;
    /**
     * Null until something calls setNafOrder; only the IOrder reference is stored.
     */
    private IOrder nafOrder;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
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

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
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

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public IOrder getNafOrder() {
        return nafOrder;
    }

    /**
     * Stores the reference as it is, with no copy and no validation.
     */
    public void setNafOrder(IOrder nafOrder) {
        this.nafOrder = nafOrder;
    }
}
