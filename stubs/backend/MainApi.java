/*
 * Part of the backend stand-in (see BackendServer): devices, temporary users and tokens, and the start-up
 * data of the main page (tabs, review state, after-splash ad, shortcuts, share code, push ids).
 * Devices are known by the "udi" header, users by the "token" header; the data is main.json beside this file.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class MainApi {
    private static final String[] CID_CHANNELS = {"getui", "oppo", "vivo", "huawei"};
    /** device_id -> udi, udi -> qid */
    private static final Map<String, String> UDI_BY_DEVICE = new ConcurrentHashMap<>();
    private static final Map<String, String> QID_BY_UDI = new ConcurrentHashMap<>();
    /** token -> uid, for the tokens issued here only */
    private static final Map<String, String> UID_BY_TOKEN = new ConcurrentHashMap<>();
    private static final Map<String, String> SHARE_CODE_BY_UID = new ConcurrentHashMap<>();
    private static final Set<String> REWARDED_UIDS = ConcurrentHashMap.newKeySet();
    /** udi -> (date -> after-splash ads asked for that day) */
    private static final Map<String, Map<String, Integer>> KAIPING_COUNT = new ConcurrentHashMap<>();
    /** udi -> (push channel -> client id) */
    private static final Map<String, Map<String, String>> CIDS_BY_UDI = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQUENCE = new AtomicInteger(10000);

    private MainApi() {
    }

    static void register() {
        BackendServer.route("/device/register", call -> {
            String deviceId = call.param("device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new BackendServer.ApiError(1001, "device_id missing");
            }
            String udi = UDI_BY_DEVICE.computeIfAbsent(deviceId, d -> UUID.randomUUID().toString());
            QID_BY_UDI.computeIfAbsent(udi, u -> "qid" + SEQUENCE.incrementAndGet());
            return device(udi);
        });
        BackendServer.route("/device/sync", call -> device(knownUdi(call)));
        BackendServer.route("/user/temp", call -> {
            knownUdi(call);
            return issueToken(String.valueOf(SEQUENCE.incrementAndGet()));
        });
        BackendServer.route("/user/refresh_token", call -> {
            String uid = UID_BY_TOKEN.remove(String.valueOf(call.header("token")));
            if (uid == null) {
                throw new BackendServer.ApiError(401, "token not issued here");
            }
            return issueToken(uid);
        });
        BackendServer.route("/nav_tabs", call -> {
            user(call);
            return BackendServer.data("main").getAsJsonArray("tabs");
        });
        BackendServer.route("/review_state", call -> {
            boolean inReview = contains(BackendServer.data("main").getAsJsonArray("review_versions"), call.param("version"));
            return Map.of("state", inReview ? 1 : 0);
        });
        BackendServer.route("/get_kaiping_dialog", call -> {
            JsonObject kaiping = BackendServer.data("main").getAsJsonObject("kaiping");
            Map<String, Integer> days = KAIPING_COUNT.computeIfAbsent(knownUdi(call), u -> new ConcurrentHashMap<>());
            int asked = days.merge(LocalDate.now().toString(), 1, Integer::sum) - 1;
            if (asked >= kaiping.get("max_per_day").getAsInt()) {
                return Map.of("is_show", 2, "ad_type", 0);
            }
            JsonArray types = kaiping.getAsJsonArray("ad_types");
            return Map.of("is_show", 1, "ad_type", types.get(asked % types.size()).getAsInt());
        });
        BackendServer.route("/uninstall_item/info", call -> {
            user(call);
            return BackendServer.data("main").getAsJsonArray("shortcuts");
        });
        BackendServer.route("/share/code", call -> {
            String code = SHARE_CODE_BY_UID.computeIfAbsent(user(call), u -> Integer.toString(Integer.parseInt(u), 36).toUpperCase());
            String page = BackendServer.data("main").get("share_page").getAsString();
            return Map.of("code", code, "share_url", "http://" + call.header("host") + page + "?code=" + code);
        });
        BackendServer.route("/reward/wx_invitation", call -> {
            String uid = user(call);
            String inviter = SHARE_CODE_BY_UID.entrySet().stream()
                    .filter(e -> e.getValue().equalsIgnoreCase(String.valueOf(call.param("invite_code"))))
                    .map(Map.Entry::getKey).findFirst()
                    .orElseThrow(() -> new BackendServer.ApiError(1101, "unknown invite code"));
            if (inviter.equals(uid) || !REWARDED_UIDS.add(uid)) {
                throw new BackendServer.ApiError(1102, "invitation not rewardable");
            }
            return null;
        });
        BackendServer.route("/jg_switch", call ->
                !contains(BackendServer.data("main").getAsJsonArray("jg_off_brands"), String.valueOf(call.param("brand")).toLowerCase()));
        BackendServer.route("/asy_time", call -> Map.of("server_time", System.currentTimeMillis()));
        // POST stores the ids sent for the calling device; any call answers the ids stored for the device
        // (header udi, or parameter udi to read another's).
        BackendServer.route("/push/cid", call -> {
            String udi = call.param("udi") != null ? call.param("udi") : knownUdi(call);
            Map<String, String> cids = CIDS_BY_UDI.computeIfAbsent(udi, u -> new ConcurrentHashMap<>());
            if ("POST".equals(call.method)) {
                for (String channel : CID_CHANNELS) {
                    String cid = call.param(channel);
                    if (cid != null && !cid.isEmpty()) {
                        cids.put(channel, cid);
                    }
                }
            }
            return new HashMap<>(cids);
        });
    }

    private static Map<String, String> device(String udi) {
        return Map.of("udi", udi, "qid", QID_BY_UDI.get(udi));
    }

    private static String knownUdi(BackendServer.Call call) throws BackendServer.ApiError {
        String udi = call.header("udi");
        if (udi == null || !QID_BY_UDI.containsKey(udi)) {
            throw new BackendServer.ApiError(1002, "device not registered");
        }
        return udi;
    }

    private static String user(BackendServer.Call call) throws BackendServer.ApiError {
        String uid = UID_BY_TOKEN.get(String.valueOf(call.header("token")));
        if (uid == null) {
            throw new BackendServer.ApiError(401, "token not issued here");
        }
        return uid;
    }

    static Map<String, String> issueToken(String uid) {
        String token = UUID.randomUUID().toString();
        UID_BY_TOKEN.put(token, uid);
        return Map.of("uid", uid, "token", token);
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
