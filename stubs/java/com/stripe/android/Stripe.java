/*
 * Stand-in for the Stripe Android SDK (com.stripe:stripe-android; the served versions are pre-AndroidX and reach
 * Stripe's servers): a billing service is not rebuilt. Only the members StripePaymentActivity calls; the card form
 * checks what is typed, and creating a payment source always fails as unpaid.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;

/** The payment client: no payment service is reachable, so every source request fails as unpaid. */
public class Stripe {
    public Stripe(Context context) {
    }

    public Source createSourceSynchronous(SourceParams params, String publishableKey) throws Exception {
        throw new Exception("Payment service is not available: the card was not charged.");
    }
}
