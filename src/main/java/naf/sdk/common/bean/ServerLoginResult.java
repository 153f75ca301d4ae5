/*
 * The server's login answer. Besides code and message it carries a user id, a new sign, a
 * timestamp, a guid and a CP extension string. Those five have getters only, so they are filled
 * from outside the methods, field by field. IverifyListener.onVerifySuccess receives this type.
 */
package naf.sdk.common.bean;

public class ServerLoginResult implements IResponse {
    private int code;
    private String msg;
    private String user_id;
    private String new_sign;
    private String timestamp;
    private String guid;
    private String cp_ext;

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

    public String getUser_id() {
        return user_id;
    }

    public String getNew_sign() {
        return new_sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getGuid() {
        return guid;
    }

    public String getCp_ext() {
        return cp_ext;
    }
}
