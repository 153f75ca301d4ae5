/*
 * The code and message common to the server answer beans; ServerResult can hold any type that has
 * them.
 */
package naf.sdk.common.bean;

public interface IResponse {
    int getCode();

    void setCode(int code);

    String getMsg();

    void setMsg(String msg);
}
