/*
 * A data holder for an order answer: code, message, extension text, a boolean, and the order id
 * and signature. Each field has a plain getter and setter.
 */
package naf.sdk.common.bean;

public class BaseOrderId implements IOrder {
    private int code;
    private String msg;
    private String ext;
    private boolean chapy;
    /**
     * When this class is filled by Gson, the field names are the JSON keys, so they keep their
     * underscores.
     */
    private String order_id;
    private String order_sign;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public boolean isChapy() {
        return chapy;
    }

    public void setChapy(boolean isChapy) {
        this.chapy = isChapy;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String orderId) {
        this.order_id = orderId;
    }

    public String getOrder_sign() {
        return order_sign;
    }

    public void setOrder_sign(String order_sign) {
        this.order_sign = order_sign;
    }
}
