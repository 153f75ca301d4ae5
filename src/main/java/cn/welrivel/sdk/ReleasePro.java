package cn.welrivel.sdk;

public class ReleasePro {
    /** true: the online servers; false: the demo servers. */
    public static boolean ON_LINE = false;
}
