/*
 * The answer to initialisation: code and message, a ban flag, and a notice with a title and
 * content. ban and init_notice have no setters, so only field-level mapping such as Gson's can
 * fill them.
 */
package naf.sdk.common.bean;

public class InitResult implements IResponse {
    private int code;
    private String msg;
    private boolean ban;
    /**
     * Null when the answer carries no notice, so callers must check it before reading title or
     * content.
     */
    private InitNotice init_notice;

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

    public boolean isBan() {
        return ban;
    }

    public InitNotice getInit_notice() {
        return init_notice;
    }

    public static class InitNotice {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
