/*
 * OkHttp interceptor that retries failed calls and then falls back to a cached response. intercept
 * makes one attempt through doRequest. While the response counts as failed and fewer than
 * executionCount retries have run, it sleeps retryInterval milliseconds, closes the old response
 * and tries again. If the last result still fails, it asks CacheManager for a stored response to
 * the same request. It throws only when that lookup returns null. Builder supplies the settings,
 * with defaults of 3 retries and 1000 ms.
 */
package com.zm.common.repository.http;

import android.content.Context;

import com.zm.common.util.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.CacheManager;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;

public class RetryInterceptor implements Interceptor {
    /**
     * Number of retries allowed after the first attempt. doRequest also compares against it to
     * pick the one attempt whose exception is rethrown.
     */
    public int executionCount;
    private long retryInterval;
    private Context context;

    public RetryInterceptor(Builder builder, Context context) {
        this.executionCount = builder.executionCount;
        this.retryInterval = builder.retryInterval;
        this.context = context;
    }

    private Response getCacheResponse(Request request) {
        return CacheManager.getInstance(context).getCache(request);
    }

    public long getRetryInterval() {
        return this.retryInterval;
    }

    /**
     * 拦截动作
     *
     * @param chain 链
     * @return Response
     * @throws IOException ex
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //1. 执行一次请求
        Response response = null;
        try {
            // Attempt 0 normally has any exception turned into a null response by doRequest. The
            // catch here only matters when executionCount is 0.
            response = doRequest(chain, request, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaced only when the final retry throws. After plain unsuccessful responses and a
        // cache miss, this empty exception is the one thrown.
        IOException failException = new IOException();
        String url = request.url().url().toString();
        int retryNum = 0;

        //2. 重试请求
        while (isFail(response) && retryNum < executionCount) {
            LogUtils.INSTANCE.tag("HttpCore").d("intercept Request is not successful, url : " + url + "retry : " + retryNum);
            long waitTime = getRetryInterval();

            try {
                LogUtils.INSTANCE.tag("HttpCore").d("Wait for = " + waitTime);
                Thread.sleep(waitTime);
                retryNum++;
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the wait is reported as interrupted I/O so
                // the call ends instead of retrying.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            try {
                if (response != null) {
                    // The previous response is closed before a new proceed, so its body and
                    // connection are released.
                    response.close();
                } else {
                    LogUtils.INSTANCE.tag("HttpCore").d("response == null , url = " + url);
                }
                // retryNum was already incremented, so the final retry passes executionCount,
                // which makes doRequest rethrow on that attempt.
                response = doRequest(chain, request, retryNum);
            } catch (Exception e) {
                // Only the last retry throws: its error is the one the caller gets.
                failException = e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }
        if (isFail(response)) {
            //3. 缓存池处理
            if (response != null) {
                response.close();
            }
            // The cached response is returned as it is, without the success and body check that
            // network responses go through.
            response = getCacheResponse(request);
            if (response == null) {
                throw failException;
            }
        }

        return response;
    }

    /**
     * A successful status with no body, such as a 204, still counts as a failure and gets retried.
     */
    private boolean isFail(Response response) {
        return response == null || !response.isSuccessful() || !HttpHeaders.hasBody(response);
    }

    /**
     * 执行一次http请求
     *
     * @param chain          chain
     * @param request        request
     * @param executionCount executionCount
     * @return Response
     * @throws Exception exception
     */
    private Response doRequest(Chain chain, Request request, int executionCount) throws Exception {
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // 达到最后一次机会则抛出访问解析的异常
            if (executionCount == this.executionCount) {
                throw e;
            } else {
                // A null response on an earlier attempt makes isFail true, so the loop keeps
                // retrying.
                response = null;
            }
        }
        return response;
    }

    public static final class Builder {
        private int executionCount = 3;
        private long retryInterval = 1000;

        public Builder executionCount(int executionCount) {
            this.executionCount = executionCount;
            return this;
        }

        public Builder retryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        /**
         * The context is kept for the CacheManager lookup used in the fallback.
         */
        public RetryInterceptor build(Context context) {
            return new RetryInterceptor(this, context);
        }
    }
}
