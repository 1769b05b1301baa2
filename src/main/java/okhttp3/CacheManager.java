/*
 * Creates one Cache lazily, up to 10 MiB in the "http" folder under the cache directory. The same
 * object backs the client and the lookups made through getCache(Request).
 */
package okhttp3;

import android.content.Context;

import java.io.File;

/**
 * The app's HTTP cache: one {@link Cache} under the app's cache folder, written by the app's
 * OkHttp client. It sits in package okhttp3 because reading a stored response for a request
 * ({@code Cache.get(Request)}) is package-private in OkHttp 3.
 */
public final class CacheManager {
    private static final long MAX_SIZE = 10L * 1024 * 1024;
    private static CacheManager instance;

    private final Cache cache;

    private CacheManager(Context context) {
        cache = new Cache(new File(context.getCacheDir(), "http"), MAX_SIZE);
    }

    /**
     * synchronized makes concurrent first calls create only one Cache, and keeping the application
     * context holds no activity.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The Cache the client is built with. */
    public Cache getCache() {
        return cache;
    }

    /** The stored response for the request (stale or not), or null when there is none. */
    public Response getCache(Request request) {
        // The caller owns the returned response and should close its body.
        return cache.get(request);
    }
}
