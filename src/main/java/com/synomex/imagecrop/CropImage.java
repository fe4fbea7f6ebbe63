package com.synomex.imagecrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.synomex.BaseCompatActivity;
import com.synomex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the "image-path" extra: the user moves (drag inside) and sizes (drag the
 * lower right corner) a frame of the "aspectX":"aspectY" shape over it. Save writes the framed part,
 * scaled to "outputX" x "outputY" when "scale" is set, as JPEG to "cropped-image-path" and returns
 * that path under the same key, and its file Uri under "return-data", with RESULT_OK.
 */
public class CropImage extends BaseCompatActivity {
    private static final int MAX_DECODE_SIZE = 2048;

    private String croppedImagePath;
    private boolean scale;
    private int outputX;
    private int outputY;
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("image-path");
        croppedImagePath = intent.getStringExtra("cropped-image-path");
        scale = intent.getBooleanExtra("scale", false);
        outputX = intent.getIntExtra("outputX", 0);
        outputY = intent.getIntExtra("outputY", 0);

        bitmap = imagePath == null ? null : decode(imagePath);
        if (bitmap == null || croppedImagePath == null) {
            Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCroppedImage();
            }
        });
    }

    /**
     * Decodes the file sampled down so neither side is much above MAX_DECODE_SIZE.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_DECODE_SIZE || options.outHeight / (sampleSize * 2) >= MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private void saveCroppedImage() {
        Rect crop = cropView.getCropInBitmap();
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        if (scale && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(croppedImagePath);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent result = new Intent();
        result.putExtra("cropped-image-path", croppedImagePath);
        result.putExtra("return-data", Uri.fromFile(new File(croppedImagePath)));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Draws the image fitted into the view with the crop frame over it; outside the frame the
     * image is dimmed.
     */
    private static class CropView extends View {
        private static final int MIN_SIZE = 48;
        private final Bitmap bitmap;
        private final float aspect;
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dimPaint = new Paint();
        private final float touchSlop;
        private boolean resizing;
        private boolean moving;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            this.aspect = (aspectX > 0 && aspectY > 0) ? (float) aspectX / aspectY : 0;
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
            dimPaint.setColor(0x99000000);
            touchSlop = MIN_SIZE * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float fit = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * fit;
            float ih = bitmap.getHeight() * fit;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // The frame starts centred at four fifths of the image.
            float cw = iw * 0.8f;
            float ch = ih * 0.8f;
            if (aspect > 0) {
                if (cw / ch > aspect) {
                    cw = ch * aspect;
                } else {
                    ch = cw / aspect;
                }
            }
            cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
                    imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    resizing = Math.abs(x - cropRect.right) < touchSlop && Math.abs(y - cropRect.bottom) < touchSlop;
                    moving = !resizing && cropRect.contains(x, y);
                    lastX = x;
                    lastY = y;
                    return resizing || moving;
                case MotionEvent.ACTION_MOVE:
                    if (moving) {
                        float dx = Math.max(imageRect.left - cropRect.left, Math.min(x - lastX, imageRect.right - cropRect.right));
                        float dy = Math.max(imageRect.top - cropRect.top, Math.min(y - lastY, imageRect.bottom - cropRect.bottom));
                        cropRect.offset(dx, dy);
                    } else if (resizing) {
                        resizeTo(x, y);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                default:
                    resizing = false;
                    moving = false;
                    return true;
            }
        }

        /**
         * Moves the lower right corner to (x, y), kept inside the image, at least MIN_SIZE and in
         * the requested shape.
         */
        private void resizeTo(float x, float y) {
            float w = Math.max(touchSlop, Math.min(x, imageRect.right) - cropRect.left);
            float h = Math.max(touchSlop, Math.min(y, imageRect.bottom) - cropRect.top);
            if (aspect > 0) {
                if (w / h > aspect) {
                    w = h * aspect;
                } else {
                    h = w / aspect;
                }
            }
            cropRect.right = cropRect.left + w;
            cropRect.bottom = cropRect.top + h;
        }

        /**
         * The frame in the bitmap's own pixels.
         */
        Rect getCropInBitmap() {
            float factor = bitmap.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * factor));
            int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * factor));
            int right = Math.min(bitmap.getWidth(), Math.round((cropRect.right - imageRect.left) * factor));
            int bottom = Math.min(bitmap.getHeight(), Math.round((cropRect.bottom - imageRect.top) * factor));
            return new Rect(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
        }
    }
}
