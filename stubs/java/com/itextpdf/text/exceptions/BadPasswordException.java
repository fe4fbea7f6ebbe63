/*
 * Stand-in for iText 5's BadPasswordException (com.itextpdf:itextpdf, AGPL, not used here): thrown by the PdfReader
 * stand-in when a PDF needs a password.
 */
package com.itextpdf.text.exceptions;

import java.io.IOException;

/** The PDF is protected by a password that was not given. */
public class BadPasswordException extends IOException {
    public BadPasswordException(String message) {
        super(message);
    }
}
