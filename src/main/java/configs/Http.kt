/*
 * A lazily built singleton wraps one OkHttpClient with the shared disk cache, a retry interceptor
 * and fixed timeouts. get and post fill a fresh KueRequest from the block, and execute builds the
 * OkHttp request and runs it blocking or enqueued. A bad address, a network error or an unreadable
 * body each reach the callback as a KueResponse with a null body. KueResponse parses the body
 * once, and the extension functions read errorCode, message and data from it. They fall back to
 * -1, "" or null.
 */
package configs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.mx.obrilio.R
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.repository.http.RetryInterceptor
import com.zm.common.util.LogUtils
import okhttp3.CacheManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP access to its backend (base address: resource `api_base_url`):
 * `kue.getHttp().get { url = "/path"; params = mapOf(...); isSynch = true; then { r -> } }`.
 * GET sends the params as the query, POST as a JSON body. Every request carries the headers
 * udi, uid and token. `then` runs once: on the calling thread when isSynch, else on OkHttp's.
 */
class KueHttp internal constructor(private val client: OkHttpClient, private val baseUrl: String) {

    fun get(block: KueRequest.() -> Unit) = execute("GET", KueRequest().apply(block))

    fun post(block: KueRequest.() -> Unit) = execute("POST", KueRequest().apply(block))

    private fun execute(method: String, request: KueRequest) {
        // HttpUrl.get and Request.Builder.url throw IllegalArgumentException on an address that is
        // not http or https. That becomes a null-body response delivered at once on the calling
        // thread, even for an asynchronous request.
        val call = try {
            client.newCall(build(method, request))
        } catch (e: IllegalArgumentException) {
            LogUtils.tag(TAG).e("bad url ${request.url}: ${e.message}")
            request.callback?.invoke(KueResponse(null))
            return
        }
        if (request.isSynch) {
            val body = try {
                // use closes the response. The body is read whatever the HTTP status, so an error
                // status with a JSON body still parses.
                call.execute().use { it.body()?.string() }
            } catch (e: IOException) {
                LogUtils.tag(TAG).d("${request.url} failed: $e")
                null
            }
            request.callback?.invoke(KueResponse(body))
        } else {
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.tag(TAG).d("${request.url} failed: $e")
                    request.callback?.invoke(KueResponse(null))
                }

                // Error statuses arrive here as well; only transport failures reach onFailure.
                override fun onResponse(call: Call, response: Response) {
                    val body = try {
                        response.use { it.body()?.string() }
                    } catch (e: IOException) {
                        null
                    }
                    request.callback?.invoke(KueResponse(body))
                }
            })
        }
    }

    private fun build(method: String, request: KueRequest): Request {
        // A url starting with "http", so also "https", is used as is. Any other is appended to the
        // base, whose trailing '/' was trimmed, so paths should begin with '/'.
        val address = if (request.url.startsWith("http")) request.url else baseUrl + request.url
        val builder = Request.Builder()
            .header("udi", Constants.UDI)
            .header("uid", Constants.UID)
            .header("token", TokenHelper.getToken(BaseApplication.app))
        if (method == "GET") {
            val url = HttpUrl.get(address).newBuilder()
            // Null values are skipped and others are sent through toString, so page = 2 becomes
            // page=2, encoded by addQueryParameter.
            request.params.forEach { (key, value) -> if (value != null) url.addQueryParameter(key, value.toString()) }
            builder.url(url.build()).get()
        } else {
            // The whole params map becomes the JSON body; an empty map sends {}.
            builder.url(address).post(RequestBody.create(JSON, GSON.toJson(request.params)))
        }
        return builder.build()
    }

    internal companion object {
        const val TAG = "KueHttp"
        val GSON = Gson()
        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")

        /**
         * Built on first use, which needs BaseApplication.app to be set; its cache is the same one
         * CacheManager reads.
         */
        val instance: KueHttp by lazy {
            val app = BaseApplication.app
            val client = OkHttpClient.Builder()
                .cache(CacheManager.getInstance(app).cache)
                .addInterceptor(RetryInterceptor.Builder().executionCount(2).retryInterval(300).build(app))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            KueHttp(client, app.getString(R.string.api_base_url).trimEnd('/'))
        }
    }
}

class KueRequest {
    var url: String = ""
    var params: Map<String, Any?> = emptyMap()
    var isSynch: Boolean = false
    internal var callback: ((KueResponse) -> Unit)? = null

    fun then(callback: (KueResponse) -> Unit) {
        this.callback = callback
    }
}

/** The backend's answer {"errorCode":…, "message":…, "data":…}; [body] is null when there was none. */
class KueResponse(val body: String?) {
    /**
     * Parsed once when the object is created; malformed text and JSON that is not an object both
     * leave json null.
     */
    internal val json: JsonObject? = try {
        body?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: RuntimeException) {
        null
    }

    internal val data: JsonElement?
        get() = json?.get("data")?.takeUnless { it.isJsonNull }
}

fun Kue.getHttp(): KueHttp = KueHttp.instance

/** The server's errorCode (0 = success), -1 when there was no answer. */
fun KueResponse.getErrorCode(): Int =
    json?.get("errorCode")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1

fun KueResponse.getMessage(): String =
    json?.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: ""

/** "data" as an X, null when absent or of another shape. */
fun <T> KueResponse.get(cls: Class<T>): T? = try {
    data?.let { KueHttp.GSON.fromJson(it, cls) }
} catch (e: RuntimeException) {
    null
}

/** "data" as a list of X, null when absent or not a list. */
fun <T> KueResponse.getArray(cls: Class<T>): List<T>? = try {
    data?.takeIf { it.isJsonArray }?.let {
        // getParameterized keeps the element type, so Gson builds instances of cls rather than
        // generic maps.
        KueHttp.GSON.fromJson<List<T>>(it, TypeToken.getParameterized(List::class.java, cls).type)
    }
} catch (e: RuntimeException) {
    null
}
