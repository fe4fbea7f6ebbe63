/*
 * Stand-in for the Stripe Android SDK (com.stripe:stripe-android; the served versions are pre-AndroidX and reach
 * Stripe's servers): a billing service is not rebuilt. Only the members StripePaymentActivity calls; the card form
 * checks what is typed, and creating a payment source always fails as unpaid.
 */
package com.stripe.android;

/** Holds the publishable key the app registers before any payment call. */
public final class PaymentConfiguration {
    private static PaymentConfiguration instance;
    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration.init was not called");
        }
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
