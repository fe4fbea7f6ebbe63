/*
 * Stand-in for the Stripe Android SDK (com.stripe:stripe-android; the served versions are pre-AndroidX and reach
 * Stripe's servers): a billing service is not rebuilt. Only the members StripePaymentActivity calls; the card form
 * checks what is typed and marks a bad field as the card widget does (its text in the error colour, its error
 * message), and creating a payment source always fails as unpaid.
 */
package com.stripe.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

/** A form with card number, expiry (MM/YY) and security code; gives a Card only when all three are valid. */
public class CardMultilineWidget extends LinearLayout {
    private final EditText numberEditText;
    private final EditText expiryEditText;
    private final EditText cvcEditText;
    private final ColorStateList textColors;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberEditText = field(context, "Card number");
        expiryEditText = field(context, "MM/YY");
        expiryEditText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE); // takes the slash
        cvcEditText = field(context, "CVC");
        textColors = cvcEditText.getTextColors();
    }

    private EditText field(Context context, String hint) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * The typed card, or null when the number fails the Luhn check, the expiry is past or the code is not 3-4 digits;
     * each bad field is marked.
     */
    public Card getCard() {
        String number = numberEditText.getText().toString().replaceAll("[\\s-]", "");
        String[] expiry = expiryEditText.getText().toString().trim().split("/");
        String cvc = cvcEditText.getText().toString().trim();
        boolean numberValid = number.matches("\\d{12,19}") && luhn(number);
        boolean expiryValid = expiry.length == 2 && expiry[0].trim().matches("\\d{1,2}") && expiry[1].trim().matches("\\d{2}");
        int month = expiryValid ? Integer.parseInt(expiry[0].trim()) : 0;
        int year = expiryValid ? 2000 + Integer.parseInt(expiry[1].trim()) : 0;
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        expiryValid = expiryValid && month >= 1 && month <= 12 && year * 12 + month >= thisMonth;
        boolean cvcValid = cvc.matches("\\d{3,4}");
        mark(numberEditText, numberValid, "Your card's number is invalid.");
        mark(expiryEditText, expiryValid, "Your card's expiration date is invalid.");
        mark(cvcEditText, cvcValid, "Your card's security code is invalid.");
        return numberValid && expiryValid && cvcValid ? new Card(number, month, year, cvc) : null;
    }

    /** A bad field shows its text in the error colour and its error message; a good one its usual colour. */
    private void mark(EditText field, boolean valid, String error) {
        field.setTextColor(valid ? textColors : ColorStateList.valueOf(Color.RED));
        field.setError(valid ? null : error);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
