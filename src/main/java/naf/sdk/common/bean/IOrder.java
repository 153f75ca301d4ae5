/*
 * Contract for an order response: getter and setter pairs for the order id, the order signature,
 * an extra string and a boolean flag.
 */
package naf.sdk.common.bean;

public interface IOrder extends IResponse {

    public String getExt();

    public void setExt(String ext);

    public boolean isChapy();

    public void setChapy(boolean isChapy);

    public String getOrder_id();

    public void setOrder_id(String orderId);

    public String getOrder_sign();

    public void setOrder_sign(String order_sign);
}
