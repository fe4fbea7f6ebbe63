/*
 * Builds a first-page thumbnail and a page count for a PDF file and attaches them to a message's
 * file. getBitmapImageFromPdf first opens the file with iText's PdfReader as a gate, so
 * password-protected files give an empty result. It then renders page 0 with Android's PdfRenderer
 * onto a white bitmap and crops it to its upper part. AssingThumbnailAndPagesIfFileIsPdf encodes
 * that bitmap as Base64 and stores it with the page count. The two PdfRenderer methods are
 * synchronized on the class, so only one of them runs at a time.
 */
package com.synomex.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.synomex.App;
import com.synomex.model.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utility methods for PDF processing.
 * */

public class PdfFileUtility {

    /**
     * Result holder: numOfPages stays -1 when the count is unknown, and bitmap stays null when
     * nothing was rendered.
     */
    public static class PdfInfo {
        private int numOfPages = -1;
        private Bitmap bitmap;

        public int getNumOfPages() {
            return numOfPages;
        }

        public void setNumOfPages(int numOfPages) {
            this.numOfPages = numOfPages;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }


    private PdfFileUtility() {}


    /**
     * Returns null for an empty path or a zero-page document. Returns an empty PdfInfo (-1 pages,
     * no bitmap) when iText cannot open the file. After a caught error it returns pdfInfo with
     * whatever was filled in before the failure.
     */
    public synchronized static PdfInfo getBitmapImageFromPdf(String pdfFile) {

        if(TextUtils.isEmpty(pdfFile)) return null;

        PdfInfo pdfInfo = new PdfInfo();
        PdfRenderer renderer = null ;
        PdfReader pdfReader = null;
        PdfRenderer.Page page = null;



        try {
            // A BadPasswordException makes getPdfReaderObj return null, so encrypted files end
            // here before PdfRenderer is tried.
            pdfReader = getPdfReaderObj(pdfFile);
            if(pdfReader == null) {
                return new PdfInfo();
            }

            File file = new File(pdfFile);
            final ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);


            if (renderer.getPageCount() > 0) {
                pdfInfo.setNumOfPages(renderer.getPageCount());

                //destroy pdfreader
                if(pdfReader != null) {
                    try {
                        pdfReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Nulling the reference stops the finally block from closing the reader a
                    // second time.
                    pdfReader = null;
                }



                page = renderer.openPage(0);

                Bitmap bmp = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // Filling with white first gives areas the page leaves undrawn a white background
                // instead of a transparent one.
                bmp.eraseColor(Color.WHITE);
                page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);



                if (bmp != null) {
                    int widthInPixels = bmp.getWidth();
                    int heightInPixels = bmp.getHeight();

                    int cutFactor = 2;

                    // The height is halved and then converted by Utility.convertPixelsToDp with
                    // the application context. For example, a 1000-pixel-tall page gives 500
                    // before the conversion.
                    int halfHeightInPixels = heightInPixels / cutFactor;
                    heightInPixels = (int) Utility.convertPixelsToDp(halfHeightInPixels, App.getInstance().getApplicationContext());


                    Bitmap tempBmp = bmp;

                    // Crops from the top-left corner at full width and the derived height, so the
                    // thumbnail shows the upper part of page 0. If that height is zero or larger
                    // than the source, createBitmap throws and the catch leaves the bitmap unset.
                    bmp = Bitmap.createBitmap(tempBmp, 0, 0, widthInPixels, heightInPixels);


                }
                pdfInfo.setBitmap(bmp);

            }
            else {
                return null;
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The page is closed before the renderer because PdfRenderer refuses to close while a
            // page is still open.
            try {

                if (page != null) {
                    page.close();
                }

                if (renderer != null) {
                    renderer.close();
                }

                if (pdfReader != null) {
                    pdfReader.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return pdfInfo;
    }




    /**
     * Returns PdfRenderer's page count, or -1 for an empty path or a file that cannot be opened or
     * parsed.
     */
    public synchronized static int getNumOfPagesInPdf(String pdfFile) {

        if(TextUtils.isEmpty(pdfFile)) return -1;


        int numOfPages = -1;

        PdfRenderer renderer = null ;

        try {

            File file = new File(pdfFile);
            final ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            numOfPages = renderer.getPageCount();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {

                if (renderer != null) {
                    renderer.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }



        return numOfPages;
    }



    /**
     * Only files whose extension matches "pdf" in any letter case are handled. The same message
     * object is returned, changed in place, and an exception can leave it partly updated.
     */
    public static Message AssingThumbnailAndPagesIfFileIsPdf(Message message, String pdfFileFullPath) {
        try {
            if (FileUtility.getExtension(pdfFileFullPath).toLowerCase().equalsIgnoreCase("pdf".toLowerCase())) {

                PdfInfo pdfInfo = getBitmapImageFromPdf(pdfFileFullPath);
                if (pdfInfo != null) {

                    // When the file was unreadable, the empty PdfInfo stores -1 pages here.
                    message.getMessageFile().setNumOfPages(pdfInfo.getNumOfPages());
                    if (pdfInfo.getBitmap() != null) {
                        // Base64.DEFAULT inserts line breaks into the encoded thumbnail.
                        String base64String = Base64.encodeToString(Utility.convertBitmapToByteArray(pdfInfo.getBitmap()), Base64.DEFAULT);
                        message.getMessageFile().setThumbnail(base64String);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;


    }


    /**
     * Returns an open PdfReader that the caller must close, or null for an empty path, a
     * password-protected file or any other failure.
     */
    public static PdfReader getPdfReaderObj(String pdfFile) {

        try {
            if (TextUtils.isEmpty(pdfFile)) return null;

            return new PdfReader(pdfFile);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (BadPasswordException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

}
