/*
 * Puts RetryInterceptor, with executionCount 2 and a 10 interval, in front of the CacheManager
 * cache and calls a local MockWebServer. The test counts the requests the server receives. A path
 * cached by an earlier success still returns its stored body after repeated 500s. A path that was
 * never cached throws IOException once the retries run out.
 */
package com.zm.common.repository.http

import okhttp3.CacheManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class RetryInterceptorTest {

    @Test
    fun retriesThenFallsBackToTheCachedAnswer() {
        val app = RuntimeEnvironment.getApplication()
        val server = MockWebServer()
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val client = OkHttpClient.Builder()
            .cache(CacheManager.getInstance(app).cache)
            .addInterceptor(RetryInterceptor.Builder().executionCount(2).retryInterval(10).build(app))
            .build()
        fun fetch(path: String) = client.newCall(Request.Builder().url(server.url(path)).build()).execute().use { it.body()!!.string() }

        server.enqueue(MockResponse().setBody("fresh"))
        // The server queue now holds one 200 with "fresh" followed by three 500 responses.
        repeat(3) { server.enqueue(MockResponse().setResponseCode(500)) }
        assertEquals("fresh", fetch("/retry"))
        assertEquals("fresh", fetch("/retry"))
        // One request for the first fetch plus three for the second, which ends on the cached
        // body: 1 + 3 = 4.
        assertEquals(4, server.requestCount)

        repeat(3) { server.enqueue(MockResponse().setResponseCode(503)) }
        try {
            fetch("/never-cached")
            throw AssertionError("expected an IOException")
        } catch (expected: IOException) {
        }
        // Three more requests, 4 + 3 = 7, hit the 503s before the uncached path throws.
        assertEquals(7, server.requestCount)
        server.shutdown()
    }
}
