/*
 * Mutable holder for a payment request: order id, amount, product name, server and role ids, and
 * an extra string. All of them are passed through plain accessors without checks.
 */
package cn.welrivel.sdk.entry;

public class WelrivelPayInfo {
    private String orderId;
    /**
     * A plain int; nothing here checks that it is positive.
     */
    private int amount;
    private String productName;
    private String serverId;
    private String roleId;
    private String extra;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
