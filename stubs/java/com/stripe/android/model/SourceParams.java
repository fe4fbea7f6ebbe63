/*
 * Stand-in for the Stripe Android SDK (com.stripe:stripe-android; the served versions are pre-AndroidX and reach
 * Stripe's servers): a billing service is not rebuilt. Only the members StripePaymentActivity calls; the card form
 * checks what is typed, and creating a payment source always fails as unpaid.
 */
package com.stripe.android.model;

/** The parameters of a card source request. */
public class SourceParams {
    private final Card card;

    private SourceParams(Card card) {
        this.card = card;
    }

    public static SourceParams createCardParams(Card card) {
        return new SourceParams(card);
    }
}
