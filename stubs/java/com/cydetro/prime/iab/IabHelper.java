// Stand-in for the in-app billing helper (com.cydetro.prime.iab.IabHelper, missing from the tree)
// and the store behind it: setup succeeds, the store holds what was bought and not yet consumed
// (nothing, unless a test paid), and a purchase answers unpaid (billing unavailable). Only a
// test's own call to setPaysForTest lets purchases succeed. Answers come on the main looper.
package com.cydetro.prime.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** The store: purchases made on this device and not consumed yet, by sku. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static boolean paysForTest = false;
    private static int orders = 0;

    private boolean debugLogging = false;
    private String debugTag = "IabHelper";
    private boolean busy = false;

    public IabHelper(Context context) {
    }

    /** For tests only: lets the following purchases succeed (true) or answer unpaid again. */
    public static void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLogging = enable;
        debugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer("setup", new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean isBusy() {
        return busy;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (owned) {
            inventory = new Inventory(owned);
        }
        answer("inventory of " + inventory.getAllOwnedSkus(), new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnPurchaseFinishedListener listener, String developerPayload) {
        final IabResult result;
        final Purchase purchase;
        if (paysForTest) {
            synchronized (owned) {
                orders++;
                purchase = new Purchase("ORDER." + orders, sku, developerPayload, System.currentTimeMillis(), "");
                owned.put(sku, purchase);
            }
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } else {
            purchase = null;
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable: no payment can be made here");
        }
        answer("purchase of " + sku + ": " + result, new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    /** Purchases answer at once, so no store activity result is ever waited for. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = consume(purchase);
        answer(result.toString(), new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        answer("consume " + results, new Runnable() {
            @Override
            public void run() {
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    public void dispose() {
    }

    private IabResult consume(Purchase purchase) {
        synchronized (owned) {
            owned.remove(purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    /** Runs the answer on the main looper; the helper is busy until then. */
    private void answer(final String what, final Runnable callback) {
        busy = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                if (debugLogging) {
                    Log.d(debugTag, what);
                }
                callback.run();
            }
        });
    }
}
