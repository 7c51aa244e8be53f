/*
 * Imitates the billing processor for tests, and of its constructor arguments only the handler is
 * kept.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the in-app billing library (see README). It answers unpaid: a purchase ends in
 * onBillingError and never in onProductPurchased. Events come through the main looper.
 */
public class BillingProcessor {

    /** The error code a purchase gets: billing is unavailable here. */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;

    public interface IBillingHandler {
        void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, @Nullable Throwable error);

        void onBillingInitialized();
    }

    /**
     * Always true in this stub, whereas the real library checks whether a billing service is
     * present.
     */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingInitialized();
            }
        });
    }

    public boolean purchase(Activity activity, String productId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        });
        return false;
    }

    public boolean consumePurchase(String productId) {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
