/*
 * Stand-in for the Stripe Android SDK (com.stripe:stripe-android; the served versions are pre-AndroidX and reach
 * Stripe's servers): a billing service is not rebuilt. Only the members StripePaymentActivity calls; the card form
 * checks what is typed, and creating a payment source always fails as unpaid.
 */
package com.stripe.android.model;

/** A card's number, expiry and security code as typed. */
public class Card {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }
}
