/*
 * Part of the device stand-in (stubs/device): the phone's PDF renderer. Robolectric's PdfRenderer stops at a native
 * file-descriptor call it lacks (NoSuchMethodError); on this phone a PDF opens with its real page count and page
 * sizes, read by OpenPDF (com.github.librepdf:openpdf, already on the app's class path), and a page renders as a
 * blank page.
 */
package com.synomex.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.lowagie.text.pdf.PdfReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;

/** PdfRenderer over the file's own pages. */
@Implements(PdfRenderer.class)
public class DevicePdf {
    @RealObject
    private PdfRenderer realRenderer;
    private PdfReader reader;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // the descriptor stays open: its owner closes it
        reader = new PdfReader(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return reader.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        reader.close();
    }

    /** A page of the size the file gives it (PDF points), drawn blank. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            DevicePdf document = Shadow.extract(renderer);
            width = (int) document.reader.getPageSize(index + 1).getWidth();
            height = (int) document.reader.getPageSize(index + 1).getHeight();
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // the page's own drawing is not rendered: the bitmap keeps what the caller filled it with
        }

        @Implementation
        protected void close() {
        }
    }
}
