/*
 * Keeps all state in static fields, among them a Context, a HandlerThread with its Handler and
 * several strings, and declares every method except the constructor native.
 */
package com.bun.miitmdid.c.j.b;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class b {

    private static Context a;

    private static boolean b;

    private static b c;

    private static a_2 d;

    private static c e;

    private static c f;

    private static c g;

    private static HandlerThread i;

    private static Handler j;

    private static String k;

    private static String l;

    private static String m;

    private static String n;

    /**
     * The only field set in Java, created at class load, so it is never null.
     */
    private static Object h = new Object();


    /**
     * Private, so only code inside this class can create an instance.
     */
    private b() {
    }

    public static native b a(Context context);

    public static native String a(String key, String defaultValue);

    private static native void a(Context context, int result, String functionName);

    private native void b(int code, String id);

    static native a_2 access$6700();

    static native String access$6900(String value);

    static native Object access$7000();

    public static native void e();

    private static native void f();


    public native String a();

    public native String a(String plainId);

    public native void a(int result, String delegateResult);

    public native String b(String functionName);

    public native boolean b();
}
