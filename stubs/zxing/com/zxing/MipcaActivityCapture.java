// Stand-in for the zxing demo's camera scanner com.zxing.MipcaActivityCapture (not served by any
// registry). There is no camera: the code read is the system property scan.result, set by a test
// or a run. When it is set the activity answers result code 1 with it as the "barcode" extra;
// otherwise it is cancelled.
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String barcode = System.getProperty("scan.result");
        if (barcode != null) {
            setResult(1, new Intent().putExtra("barcode", barcode));
        }
        finish();
    }
}
