package acc.db.accapp;

import android.os.Bundle;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows how much a fund (cash box or bank account, extras "GUID" and "Name") holds and so can be
 * transferred. The amount is worked out by SyncWorker 3 off the UI thread and shown by
 * UiUpdateRunnable 0.
 */
public class UpdateTransferAmount extends AccActivity {
    public TextView nameView;
    public TextView amountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_transfer_amount);
        try {
            nameView = findViewById(R.id.transfer_fund_name);
            amountView = findViewById(R.id.transfer_amount);
            String guid = getExtrasGUID("GUID");
            String name = getExtrasStr("Name");
            nameView.setText(name);
            amountView.setText(R.string.wait);
            new SyncWorker(this, guid, name, null, 3).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1740", e, errorTag);
        }
    }
}
