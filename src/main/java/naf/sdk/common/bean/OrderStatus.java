/*
 * An order status answer: code, message and a boolean status. toString lists all three for
 * logging.
 */
package naf.sdk.common.bean;

public class OrderStatus implements IResponse {
    private int code;
    private String msg;
    private boolean status;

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

    public boolean isStauts() {
        return status;
    }

    @Override
    public String toString() {
        return "OrderStatus [code=" + code + ", msg=" + msg + ", status=" + status + "]";
    }
}
