/*
 * Stand-in for the Stripe Android SDK (com.stripe:stripe-android; the served versions are pre-AndroidX and reach
 * Stripe's servers): a billing service is not rebuilt. Only the members StripePaymentActivity calls; the card form
 * checks what is typed, and creating a payment source always fails as unpaid.
 */
package com.stripe.android.model;

/** A payment source: its id and type. */
public class Source {
    private final String id;
    private final String type;

    public Source(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
