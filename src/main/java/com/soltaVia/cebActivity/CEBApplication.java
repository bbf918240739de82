/*
 * Application subclass whose onCreate only installs UncatchExceptionHandler; it also holds a
 * shared static Timer that starts as null.
 */
package com.soltaVia.cebActivity;

import com.pellevel.PellevelApplication;

import java.util.Timer;

/**
 * CEBApplication
 *
 */
public class CEBApplication extends PellevelApplication {

    public static Timer timer = null;//计时器

    @Override
    public void onCreate() {
        UncatchExceptionHandler.getInstance().init(this);
    }
}
