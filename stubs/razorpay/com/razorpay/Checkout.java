/*
 * Stand-in for Razorpay's Checkout (the payment form of the old Razorpay Android SDK). There is no
 * billing service here, so a checkout never takes a payment: open() always answers "not paid" by
 * calling the activity's public onPaymentError(int, String) on the main thread, found by
 * reflection as the old SDK found it. onPaymentSuccess is only called when test code has set
 * paidForTests.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Checkout {

    private static final String TAG = "Checkout";

    /** Error code the SDK gives when the payment was not completed. */
    private static final int PAYMENT_CANCELED = 0;

    private String mPublicKey;
    /** Test code only: a payment id to answer paid with (onPaymentSuccess); null answers unpaid. */
    public static String paidForTests;

    public Checkout() {
    }

    public void setPublicKey(String publicKey) {
        mPublicKey = publicKey;
    }

    public void open(final Activity activity, JSONObject options) {
        Log.d(TAG, "Checkout opened with key " + mPublicKey + ": " + options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (paidForTests != null) {
                        activity.getClass().getMethod("onPaymentSuccess", String.class).invoke(activity, paidForTests);
                        return;
                    }
                    Method onPaymentError = activity.getClass().getMethod("onPaymentError", int.class, String.class);
                    onPaymentError.invoke(activity, PAYMENT_CANCELED, "Payment not completed: no payment service is available");
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, activity.getClass().getName() + " has no public onPaymentError(int, String)", e);
                }
            }
        });
    }
}
