/*
 * Application class whose static initializer creates an asynchronous Handler on the main looper
 * and exposes it as mainHandler, so other classes can post work to the UI thread.
 */
package com.blogspot.fentaro.reminder;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.Executors;

public class App extends Application {
    public static final Handler mainHandler;

    static {
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    }
}
