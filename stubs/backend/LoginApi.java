/*
 * Part of the backend stand-in (see BackendServer): WeChat code sign-in. WeChat's own sign-in server
 * can't be had, so it is played plainly here: each code is good once; a code yields the member user
 * of the device (the `udi` header), made on its first sign-in, with a new token; an empty or used
 * code is an error. Users and errors are set in login.json.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class LoginApi {
    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();

    private LoginApi() {
    }

    static void register() {
        BackendServer.route("/user/wx_login", LoginApi::wxLogin);
    }

    private static Object wxLogin(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject data = BackendServer.data("login");
        String code = call.param("code");
        if (code == null || code.trim().isEmpty()) {
            throw error(data.getAsJsonObject("emptyCode"));
        }
        if (!USED_CODES.add(code)) {
            throw error(data.getAsJsonObject("usedCode"));
        }
        String udi = call.header("udi") == null ? "" : call.header("udi");
        Map<String, Object> user = USERS.computeIfAbsent(udi, key -> {
            JsonObject newUser = data.getAsJsonObject("newUser");
            Map<String, Object> made = new HashMap<>();
            made.put("uid", String.valueOf(data.get("firstUid").getAsInt() + USERS.size()));
            made.put("member", newUser.get("member").getAsInt());
            return made;
        });
        Map<String, Object> answer = new HashMap<>(user);
        answer.put("token", MainApi.issueToken(String.valueOf(user.get("uid"))).get("token"));
        return answer;
    }

    private static BackendServer.ApiError error(JsonObject error) {
        return new BackendServer.ApiError(error.get("code").getAsInt(), error.get("message").getAsString());
    }
}
