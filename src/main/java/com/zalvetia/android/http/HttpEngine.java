/*
 * Runs HTTP requests through an Apache HttpClient and can delay them, fail them at random, log
 * them and copy them to disk along the way. Each call to the public three-argument execute gets a
 * fresh id that its Logger and the shared Sniffer both use. The request is logged and dumped, then
 * sent by the private execute after the main-thread check, the debug sleep and the failure draw.
 * The response is then logged, dumped and passed to the handler. Whatever happens, the request and
 * response entities are consumed afterwards, and the logger finishes last.
 */
package com.zalvetia.android.http;

import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpEngine {
    public static final String TAG = "ZalvetiaHttpEngine";

    private static final float DEBUG_FAILURE_PROBABILITY = 0.1f;
    private static final int DEBUG_REQUEST_TIMEOUT = 250;

    /**
     * Read and incremented only inside the synchronized generateNextId, so two requests running at
     * once get different ids.
     */
    private static volatile int NEXT_ID;

    private final HttpClient httpClient = createHttpClient();
    private final FailureCalculator failureCalculator;
    private final Sniffer sniffer;

    private volatile long debugTimeout;

    private static synchronized String generateNextId() {
        // For example, the first id is "00000000" and the eleventh is "0000000A".
        return String.format("%08X", HttpEngine.NEXT_ID++);
    }

    public HttpEngine() {
        // Debug mode is the default, so each request waits 250 ms and fails at random with
        // probability 0.1.
        this(true);
    }

    public HttpEngine(boolean isDebug) {
        // With isDebug false the probability is 0, which is below the calculator's minimum, so no
        // request is failed; the timeout of 0 makes the sleep in execute return at once.
        this.failureCalculator = new FailureCalculator(isDebug ? HttpEngine.DEBUG_FAILURE_PROBABILITY : 0f);
        this.debugTimeout = isDebug ? HttpEngine.DEBUG_REQUEST_TIMEOUT : 0L;
        this.sniffer = new Sniffer();
    }

    /**
     * Runs during field initialization, before any constructor body, so an override cannot rely on
     * fields that its own subclass sets.
     */
    protected HttpClient createHttpClient() {
        return new DefaultHttpClient();
    }

    public File getSnifferDirectory() {
        return sniffer.getSnifferDirectory();
    }

    /**
     * A non-null directory is emptied or created; null, or a directory that cannot be set up,
     * turns dumping off.
     */
    public void setSnifferDirectory(File snifferDirectory) {
        sniffer.setSnifferDirectory(snifferDirectory);
    }

    public long getDebugTimeout() {
        return debugTimeout;
    }

    public void setDebugTimeout(long debugTimeout) {
        this.debugTimeout = debugTimeout;
    }

    public float getFailureProbability() {
        return failureCalculator.getFailureProbability();
    }

    /**
     * Values outside 0 to 1 throw IllegalArgumentException.
     */
    public void setFailureProbability(float failureProbability) {
        failureCalculator.setFailureProbability(failureProbability);
    }

    private HttpResponse execute(HttpUriRequest request) throws IOException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException("network operations shouldn't be performed in UI thread");
        }

        // The sleep comes before the failure draw, so simulated failures also take the full delay.
        SystemClock.sleep(getDebugTimeout());

        // The failure is thrown as an IOException, so callers handle it the same way as a real
        // network error.
        if (failureCalculator.shouldFail()) {
            throw new IOException("failure simulation");
        }

        return httpClient.execute(request);
    }

    public <Input, Output> Output execute(HttpUriRequest httpRequest, ResponseHandler<Input, Output> handler, Input input) throws IOException {
        String requestId = generateNextId();
        Logger logger = new Logger(requestId);
        // Stays null until a response arrives, so the finally block consumes only a response that
        // exists.
        HttpResponse httpResponse = null;

        try {
            logger.onStart();
            logger.onRequest(httpRequest);
            // Reassigned because the sniffer may swap the body for a file-backed copy; that copy
            // is what gets sent and later consumed.
            httpRequest = sniffer.dump(requestId, httpRequest);
            httpResponse = execute(httpRequest);
            logger.onResponse(httpResponse);
            httpResponse = sniffer.dump(requestId, httpResponse);
            return handler.handleResponse(httpResponse, input);
        } catch (IOException e) {
            logger.onFailure(e);
            sniffer.dump(requestId, e);
            throw e;
        } catch (RuntimeException e) {
            logger.onFailure(e);
            sniffer.dump(requestId, e);
            throw e;
        } finally {
            // The nesting makes sure the response entity is still consumed if consuming the
            // request entity throws, and that onFinally runs after both.
            try {
                try {
                    if (httpRequest != null) {
                        if (httpRequest instanceof HttpEntityEnclosingRequest) {
                            HttpEntity requestEntity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();

                            if (requestEntity != null) {
                                requestEntity.consumeContent();
                            }
                        }
                    }
                } catch (IOException e) {
                    logger.onFailure(e);
                    sniffer.dump(requestId, e);
                    // An exception thrown from this finally block replaces any exception already
                    // on its way out of the try block.
                    throw e;
                } catch (RuntimeException e) {
                    logger.onFailure(e);
                    sniffer.dump(requestId, e);
                    throw e;
                } finally {
                    if (httpResponse != null) {
                        try {
                            HttpEntity responseEntity = httpResponse.getEntity();

                            if (responseEntity != null) {
                                responseEntity.consumeContent();
                            }
                        } catch (IOException e) {
                            logger.onFailure(e);
                            sniffer.dump(requestId, e);
                            throw e;
                        } catch (RuntimeException e) {
                            logger.onFailure(e);
                            sniffer.dump(requestId, e);
                            throw e;
                        }
                    }
                }
            } finally {
                logger.onFinally();
            }
        }
    }

    public <Output> Output execute(HttpUriRequest request, ResponseHandler<?, Output> handler) throws IOException {
        // The handler receives null as its input.
        return execute(request, handler, null);
    }

    public void shutdown() {
        // Shuts down the connection manager of the one client that every request of this engine
        // shares.
        httpClient.getConnectionManager().shutdown();
    }
}
