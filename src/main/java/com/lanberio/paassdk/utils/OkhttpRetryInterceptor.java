/*
 * An OkHttp interceptor made only through its Builder, which defaults to three tries one second
 * apart. intercept loops over chain.proceed on the same request and sleeps between tries.
 */
package com.lanberio.paassdk.utils;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Repeats a request that failed with an IOException or a 5xx answer, up to executionCount tries
 * in all, retryInterval ms apart. The last answer or error is what the caller gets.
 */
public class OkhttpRetryInterceptor implements Interceptor {
    private final int executionCount;
    private final long retryInterval;

    private OkhttpRetryInterceptor(Builder builder) {
        this.executionCount = builder.executionCount;
        this.retryInterval = builder.retryInterval;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // count starts at 1, so an executionCount of 3 gives tries 1, 2 and 3. With 0 or 1, the
        // first answer or error is returned at once.
        for (int count = 1; ; count++) {
            try {
                Response response = chain.proceed(request);
                // Any code under 500 is returned at once. For example, a 503 on try 2 of 3 is
                // closed and retried, and a 503 on try 3 is returned.
                if (response.code() < 500 || count >= executionCount) {
                    return response;
                }
                // The failed answer is closed before the next try so its body and connection are
                // released.
                response.close();
            } catch (IOException e) {
                if (count >= executionCount) {
                    throw e;
                }
            }
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the interruption becomes an
                // InterruptedIOException, so an interrupted wait ends the call as an I/O error.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
    }

    public static class Builder {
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

        public OkhttpRetryInterceptor build() {
            return new OkhttpRetryInterceptor(this);
        }
    }
}
