/* Part of the backend stand-in (see BackendServer): the paths of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class WalkApi {
    /** News items a page holds. */
    static final int PAGE_SIZE = 10;

    private WalkApi() {
    }

    static void register() {
        // News of a channel: type 0 gives every type, another type only its items; page counts from 0.
        BackendServer.route("/news/list", call -> {
            String channel = call.param("channel");
            JsonObject news = BackendServer.data("walk").getAsJsonObject("news");
            if (channel == null || !news.has(channel)) {
                throw new BackendServer.ApiError(404, "unknown channel " + channel);
            }
            int type = parseInt(call.param("type"), 0);
            int page = Math.max(0, parseInt(call.param("page"), 0));
            JsonArray selected = new JsonArray();
            for (JsonElement item : news.getAsJsonArray(channel)) {
                if (type == 0 || item.getAsJsonObject().get("type").getAsInt() == type) {
                    selected.add(item);
                }
            }
            JsonArray answer = new JsonArray();
            for (int i = page * PAGE_SIZE; i < Math.min(selected.size(), (page + 1) * PAGE_SIZE); i++) {
                answer.add(selected.get(i));
            }
            return answer;
        });
        // The walk tab's hot campaigns, each a title and the app page it opens.
        BackendServer.route("/walk/campaigns", call -> BackendServer.data("walk").getAsJsonArray("campaigns"));
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
