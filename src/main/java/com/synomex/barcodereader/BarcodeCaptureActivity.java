package com.synomex.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.vision.barcode.Barcode;
import com.synomex.BaseCompatActivity;
import com.synomex.R;

/**
 * Reads a code for the caller (request code 9001). Camera scanning is a device this build does not
 * drive, so the code's text is typed or pasted; Done hands it back as a Barcode under "Barcode",
 * with the caller's request JSON under "requestJsonStr".
 */
public class BarcodeCaptureActivity extends BaseCompatActivity {
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String AUTO_FOCUS = "AutoFocus";
    private static final String USE_FLASH = "UseFlash";
    private static final String EXTRA_REQUEST_JSON = "requestJsonStr";
    private static final String EXTRA_BARCODE = "Barcode";

    private EditText codeEditText;

    public static void launchBarcodeReaderActivity(Activity activity, boolean autoFocus, boolean useFlash, String requestJson) {
        Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
        intent.putExtra(AUTO_FOCUS, autoFocus);
        intent.putExtra(USE_FLASH, useFlash);
        intent.putExtra(EXTRA_REQUEST_JSON, requestJson);
        activity.startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.barcode_title);

        codeEditText = (EditText) findViewById(R.id.edit_barcode_value);
        findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    codeEditText.setError(getString(R.string.barcode_empty));
                    return;
                }
                Barcode barcode = new Barcode();
                barcode.displayValue = value;
                Intent data = new Intent();
                data.putExtra(EXTRA_BARCODE, barcode);
                data.putExtra(EXTRA_REQUEST_JSON, getIntent().getStringExtra(EXTRA_REQUEST_JSON));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
