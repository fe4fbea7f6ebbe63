/*
 * Stand-in for iText 5's PdfReader (com.itextpdf:itextpdf, AGPL, not used here), with the members PdfFileUtility calls;
 * it hands the work on to OpenPDF's reader (com.github.librepdf:openpdf).
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.exceptions.BadPasswordException;

import java.io.IOException;

/** Opens a PDF file; a password-protected one fails with BadPasswordException. */
public class PdfReader {
    private final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(String filename) throws IOException {
        try {
            reader = new com.lowagie.text.pdf.PdfReader(filename);
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            throw new BadPasswordException(e.getMessage());
        }
    }

    public void close() {
        reader.close();
    }
}
