/*
 * Implements InnerIdSupplier with every interface method declared native, so the Java code only
 * keeps the Context passed to the constructor; listener registration, the ID getters, the support
 * check and shutdown all run natively.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class a_2 implements InnerIdSupplier {

    private SupplierListener f;

    /**
     * The flag starts false and the three strings start empty; no Java code here assigns them
     * again.
     */
    private boolean e = false;
    private String b = "";
    private String c = "";
    private String d = "";

    private Context a;

    public a_2(Context context) {
        this.a = context;
    }

    static native Context access$6700(a_2 supplier);

    static native String access$6900(a_2 supplier, String value);

    private native void b();

    static native void access$7000(a_2 supplier);

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native boolean a();

    @Override
    public native String getAAID();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native boolean isSupported();

    @Override
    public native void shutDown();

}
