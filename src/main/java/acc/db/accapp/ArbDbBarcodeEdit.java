package acc.db.accapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Text field for a barcode or a name. A long press starts a barcode scanner app; the scanned code
 * comes back to activity.onActivityResult under requestCode, in the extra "SCAN_RESULT".
 */
public class ArbDbBarcodeEdit extends ArbDBEditText implements View.OnLongClickListener {

    /** Receives the scan result; without it a long press keeps its usual text-selection meaning. */
    public Activity activity;
    public int requestCode;

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        if (activity == null) {
            return false;
        }
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Also reached when no scanner app is installed.
            ArbGlobal.addError("Acc1631", e);
        }
        return true;
    }
}
