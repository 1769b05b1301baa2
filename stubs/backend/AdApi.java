/*
 * Part of the backend stand-in (see BackendServer): the ad slot configs, the user's coins, the task
 * tab's page, ad click reports and the operate pop-up configs. The data is ad.json beside this file.
 * A user is known by the "token" header, a device without one by the "udi" header.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AdApi {
    /** user -> coins */
    private static final Map<String, Integer> COINS = new ConcurrentHashMap<>();
    /** user + date -> ad clicks reported that day */
    private static final Map<String, Integer> CLICKS = new ConcurrentHashMap<>();

    private AdApi() {
    }

    static void register() {
        BackendServer.route("/ad/config", call -> {
            JsonObject data = BackendServer.data("ad");
            boolean black = false;
            for (JsonElement udi : data.getAsJsonArray("black_udis")) {
                black |= udi.getAsString().equals(call.header("udi"));
            }
            return Map.of("black", black, "slots", data.getAsJsonObject("slots"));
        });
        BackendServer.route("/user/coin", call -> coinInfo(user(call)));
        BackendServer.route("/task/ad_click", call -> {
            String user = user(call);
            JsonObject click = BackendServer.data("ad").getAsJsonObject("click");
            int clicks = CLICKS.merge(user + "@" + LocalDate.now(), 1, Integer::sum);
            if (clicks <= click.get("daily_limit").getAsInt()) {
                COINS.put(user, coins(user) + click.get("coin").getAsInt());
            }
            Map<String, Object> answer = coinInfo(user);
            answer.put("clicks", clicks);
            return answer;
        });
        BackendServer.route("/task/page", call -> {
            JsonObject data = BackendServer.data("ad");
            String page = data.get("task_page").getAsString()
                    .replace("{{coin}}", String.valueOf(coins(user(call))))
                    .replace("{{sign_coin}}", data.get("sign_coin").getAsString());
            return new BackendServer.Raw("text/html; charset=utf-8", page);
        });
        BackendServer.route("/operate/config", call -> {
            JsonElement config = BackendServer.data("ad").getAsJsonObject("operate").get(String.valueOf(call.param("position")));
            if (config == null) {
                throw new BackendServer.ApiError(404, "no operate pop-up at " + call.param("position"));
            }
            return config;
        });
    }

    private static String user(BackendServer.Call call) throws BackendServer.ApiError {
        String token = call.header("token");
        if (token != null && !token.isEmpty()) {
            return token;
        }
        String udi = call.header("udi");
        if (udi == null || udi.isEmpty()) {
            throw new BackendServer.ApiError(401, "neither user nor device");
        }
        return "udi:" + udi;
    }

    private static int coins(String user) {
        return COINS.computeIfAbsent(user, u -> BackendServer.data("ad").get("initial_coin").getAsInt());
    }

    private static Map<String, Object> coinInfo(String user) {
        int coin = coins(user);
        int perYuan = BackendServer.data("ad").get("coins_per_yuan").getAsInt();
        Map<String, Object> info = new java.util.HashMap<>();
        info.put("coin", coin);
        info.put("coin_rmb", String.format(Locale.ROOT, "%.2f", coin / (double) perYuan));
        return info;
    }
}
