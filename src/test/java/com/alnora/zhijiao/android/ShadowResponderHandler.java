package com.alnora.zhijiao.android;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host fix for android-async-http 1.4.4: its ResponderHandler reaches the response handler
 * only through a WeakReference. On a device the main looper runs the answer at once; under
 * Robolectric's paused main looper the answer waits for the test to idle the looper, and a garbage
 * collection in between drops the app's callback. The tests keep each response handler reachable.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
    /**
     * Strong references that outlive the WeakReference inside ResponderHandler, so a garbage
     * collection before the test idles the looper cannot drop the app's callback.
     */
    static final List<AsyncHttpResponseHandler> KEPT = new ArrayList<>();

    @RealObject
    private Handler realHandler;

    @Implementation
    protected void __constructor__(AsyncHttpResponseHandler responder) {
        // The list is static and ArrayList is not thread-safe, so adds are locked.
        synchronized (KEPT) {
            KEPT.add(responder);
        }
        // The real constructor must still run after recording the handler, or the handler's own
        // fields stay unset.
        Shadow.invokeConstructor(realHandler.getClass(), realHandler,
                ClassParameter.from(AsyncHttpResponseHandler.class, responder));
    }
}
