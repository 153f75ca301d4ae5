package stubs.server;

import java.util.Map;

public class NafServer {
    static String answer(String host, String path, Map<String, String> query, Map<String, String> form) {
        return null;
    }
}
