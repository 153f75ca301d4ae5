package naf.sdk.common.bean;

/** The server's envelope {code, msg, data{d, ts}}. A new one (no answer) is not a success. */
public class BaseResultInfo {
    private int code = -1;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String d;
        private String ts;

        public String getD() {
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }

        public String getTs() {
            return ts;
        }
    }
}
