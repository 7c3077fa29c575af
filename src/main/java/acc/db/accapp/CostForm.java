package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A cost in a foreign currency, its rate and the cost in local currency, kept in step as any of
 * them is typed (TextChangeWatcher). With "calculate rate" on, typing the local cost works out the
 * rate instead of the foreign cost. Starts from extras "ForeignCost", "Rate" and "LocalCost"; OK
 * returns them.
 */
public class CostForm extends AccActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public ArbDBEditText foreignCostEdit;
    public ArbDBEditText rateEdit;
    public ArbDBEditText localCostEdit;
    public CheckBox calculateRateCheck;
    /** Set while the fields are filled from the extras, so the watchers leave them alone. */
    public boolean isLoading = true;
    /** Set while a watcher writes another field, so that field's watcher does not answer. */
    public boolean isUpdating = false;
    public boolean calculateRate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_form);
        try {
            isLoading = true;
            foreignCostEdit = findViewById(R.id.cost_foreign);
            rateEdit = findViewById(R.id.cost_rate);
            localCostEdit = findViewById(R.id.cost_local);
            calculateRateCheck = findViewById(R.id.cost_calculate_rate);
            foreignCostEdit.addTextChangedListener(new TextChangeWatcher(this, 0));
            rateEdit.addTextChangedListener(new TextChangeWatcher(this, 1));
            localCostEdit.addTextChangedListener(new TextChangeWatcher(this, 2));
            calculateRateCheck.setOnCheckedChangeListener(this);
            findViewById(R.id.cost_ok).setOnClickListener(this);
            Intent intent = getIntent();
            foreignCostEdit.setText(AppMode.formatNumber(intent.getDoubleExtra("ForeignCost", 0), true));
            rateEdit.setText(AppMode.formatRate(intent.getDoubleExtra("Rate", 1), true));
            localCostEdit.setText(AppMode.formatNumber(intent.getDoubleExtra("LocalCost", 0), true));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1782", e, errorTag);
        } finally {
            isLoading = false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        calculateRate = isChecked;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent result = new Intent();
            result.putExtra("ForeignCost", foreignCostEdit.getDouble());
            result.putExtra("Rate", rateEdit.getDouble());
            result.putExtra("LocalCost", localCostEdit.getDouble());
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1783", e, errorTag);
        }
    }
}
