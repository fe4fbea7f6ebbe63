package com.synomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.synomex.model.LocationMapModel;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Marks areas of an image (a photo, a map snapshot, a plan) with rectangles drawn by dragging, in
 * the page's colour. Save writes the image with its rectangles as PNG to the destination path and
 * returns it under "save_file_path"; the map model it was given comes back under
 * "mapLocationModel" whether saved or not.
 */
public class IPRectangleAnnotationActivity extends BaseCompatActivity {
    private static final String EXTRA_SOURCE_PATH = "source_file_path";
    private static final String EXTRA_SAVE_PATH = "save_file_path";
    private static final String EXTRA_COLOR_CODE = "color_code";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MAP_LOCATION_MODEL = "mapLocationModel";
    private static final int DEFAULT_COLOR = Color.RED;

    private Toolbar toolbar;
    private AnnotationView annotationView;
    private Bitmap bitmap;
    private String savePath;

    public static void start(Activity activity, String sourcePath, String savePath, String colorCode, String title, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, sourcePath, savePath, colorCode, title, null), requestCode);
    }

    public static void start(Fragment fragment, String sourcePath, String savePath, String colorCode, String title, int requestCode) {
        fragment.startActivityForResult(buildIntent(fragment.getActivity(), sourcePath, savePath, colorCode, title, null), requestCode);
    }

    public static void start(Fragment fragment, String sourcePath, String savePath, String colorCode, String title,
                             LocationMapModel locationMapModel, int requestCode) {
        fragment.startActivityForResult(buildIntent(fragment.getActivity(), sourcePath, savePath, colorCode, title, locationMapModel),
                requestCode);
    }

    private static Intent buildIntent(Context context, String sourcePath, String savePath, String colorCode, String title,
                                      LocationMapModel locationMapModel) {
        Intent intent = new Intent(context, IPRectangleAnnotationActivity.class);
        intent.putExtra(EXTRA_SOURCE_PATH, sourcePath);
        intent.putExtra(EXTRA_SAVE_PATH, savePath);
        intent.putExtra(EXTRA_COLOR_CODE, colorCode);
        intent.putExtra(EXTRA_TITLE, title);
        if (locationMapModel != null) {
            intent.putExtra(EXTRA_MAP_LOCATION_MODEL, locationMapModel);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectangle_annotation);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setColorizeToolbar(toolbar);

        savePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
        String sourcePath = getIntent().getStringExtra(EXTRA_SOURCE_PATH);
        bitmap = sourcePath == null ? null : BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null || savePath == null) {
            Utility.showMessage(this, getString(R.string.annotation_image_failed));
            finishWithResult(RESULT_CANCELED);
            return;
        }
        annotationView = new AnnotationView(this, bitmap, parseColor(getIntent().getStringExtra(EXTRA_COLOR_CODE)));
        ((FrameLayout) findViewById(R.id.annotation_container)).addView(annotationView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.button_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annotationView.undo();
            }
        });
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
    }

    private static int parseColor(String colorCode) {
        if (TextUtils.isEmpty(colorCode)) {
            return DEFAULT_COLOR;
        }
        try {
            return Color.parseColor(colorCode);
        } catch (IllegalArgumentException e) {
            return DEFAULT_COLOR;
        }
    }

    private void save() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        annotationView.drawRectangles(new Canvas(result));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savePath);
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Utility.showMessage(this, getString(R.string.annotation_image_failed));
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
        finishWithResult(RESULT_OK);
    }

    private void finishWithResult(int resultCode) {
        Intent data = new Intent();
        if (resultCode == RESULT_OK) {
            data.putExtra(EXTRA_SAVE_PATH, savePath);
        }
        if (getIntent().hasExtra(EXTRA_MAP_LOCATION_MODEL)) {
            data.putExtra(EXTRA_MAP_LOCATION_MODEL, (LocationMapModel) getIntent().getParcelableExtra(EXTRA_MAP_LOCATION_MODEL));
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the image fitted into the view; each drag draws one rectangle, kept in the image's
     * own pixels so it can be drawn onto the full image.
     */
    private static class AnnotationView extends View {
        private final Bitmap bitmap;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<RectF> rectangles = new ArrayList<>();
        private final RectF imageRect = new RectF();
        private RectF drawing;
        private float startX;
        private float startY;

        AnnotationView(Context context, Bitmap bitmap, int color) {
            super(context);
            this.bitmap = bitmap;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(3, bitmap.getWidth() / 200));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float fit = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * fit;
            float ih = bitmap.getHeight() * fit;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            canvas.save();
            canvas.translate(imageRect.left, imageRect.top);
            float fit = imageRect.width() / bitmap.getWidth();
            canvas.scale(fit, fit);
            drawRectangles(canvas);
            canvas.restore();
        }

        /**
         * Draws the rectangles onto a canvas in the image's pixels.
         */
        void drawRectangles(Canvas canvas) {
            for (RectF rect : rectangles) {
                canvas.drawRect(rect, paint);
            }
            if (drawing != null) {
                canvas.drawRect(drawing, paint);
            }
        }

        void undo() {
            if (!rectangles.isEmpty()) {
                rectangles.remove(rectangles.size() - 1);
                invalidate();
            }
        }

        private float toImageX(float x) {
            return (Math.max(imageRect.left, Math.min(x, imageRect.right)) - imageRect.left) * bitmap.getWidth() / imageRect.width();
        }

        private float toImageY(float y) {
            return (Math.max(imageRect.top, Math.min(y, imageRect.bottom)) - imageRect.top) * bitmap.getHeight() / imageRect.height();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = toImageX(event.getX());
            float y = toImageY(event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = x;
                    startY = y;
                    drawing = new RectF(x, y, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drawing == null) break;
                    drawing.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawing == null) break;
                    drawing.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                    // A tap without a drag draws nothing.
                    if (drawing.width() > 0 && drawing.height() > 0) {
                        rectangles.add(drawing);
                    }
                    drawing = null;
                    break;
                default:
                    drawing = null;
                    break;
            }
            invalidate();
            return true;
        }
    }
}
