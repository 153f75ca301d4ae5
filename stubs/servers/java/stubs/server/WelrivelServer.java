package stubs.server;

import java.util.Map;

public class WelrivelServer {
    static String answer(String host, String path, Map<String, String> query, Map<String, String> form) {
        return null;
    }
}
