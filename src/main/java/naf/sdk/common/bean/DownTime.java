package naf.sdk.common.bean;

/** The plain JSON at CommonApis.BASIC_URL_DOWNTIME; times in Unix seconds. */
public class DownTime {
    private long start_time;
    private long end_time;
    private String content;

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getContent() {
        return content;
    }
}
