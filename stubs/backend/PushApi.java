/* Part of the backend stand-in (see BackendServer): the paths of one area of the app. */
package backend;

import com.google.gson.JsonArray;

final class PushApi {
    private PushApi() {
    }

    static void register() {
        // The system notifications (push.json) shown daily on a registered device, each in its time window.
        BackendServer.route("/sys_notify/list", call -> {
            String udi = call.header("udi");
            if (udi == null || udi.isEmpty()) {
                throw new BackendServer.ApiError(401, "unknown device");
            }
            JsonArray list = BackendServer.data("push").getAsJsonArray("sys_notify");
            return list;
        });
    }
}
