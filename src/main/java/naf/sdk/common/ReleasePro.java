package naf.sdk.common;

public class ReleasePro {
    /** false: the demo hosts. */
    public static final boolean ON_LINE = false;
    public static boolean SHOW_LOG = true;
}
