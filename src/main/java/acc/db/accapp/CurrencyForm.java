package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Picks a currency and its rate on a date, and a second currency (or none) with its rate. Picking
 * a currency, or a date, fills its rate for the date (ItemSelectedListener); the app's own currency has rate 1.
 * OK returns "CurrencyGUID", "CurrencyVal", "SecondCurrencyGUID" and "SecondCurrencyVal".
 */
public class CurrencyForm extends AccActivity implements View.OnClickListener {
    public CalendarEdit dateView;
    public CurrencySpinner currencySpinner;
    public CurrencySpinner secondCurrencySpinner;
    public ArbDBEditText rateEdit;
    public ArbDBEditText secondRateEdit;
    /** The currency whose rate rateEdit holds, -1 when it must be read again. */
    public int currencyPosition = -1;
    public int secondCurrencyPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_form);
        try {
            dateView = findViewById(R.id.currency_date);
            currencySpinner = findViewById(R.id.currency_spinner);
            secondCurrencySpinner = findViewById(R.id.second_currency_spinner);
            rateEdit = findViewById(R.id.currency_rate);
            secondRateEdit = findViewById(R.id.second_currency_rate);
            dateView.init(this);
            currencySpinner.init(this, false, false);
            secondCurrencySpinner.init(this, true, false);
            // The second currency starts on none.
            secondCurrencySpinner.setSelection(0);
            currencySpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 0));
            secondCurrencySpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 1));
            dateView.addTextChangedListener(new TextChangedWatcher(1));
            findViewById(R.id.currency_ok).setOnClickListener(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1780", e, errorTag);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Intent result = new Intent();
            result.putExtra("CurrencyGUID", currencySpinner.getGUID());
            result.putExtra("CurrencyVal", rateEdit.getDouble());
            result.putExtra("SecondCurrencyGUID", secondCurrencySpinner.getGUID());
            result.putExtra("SecondCurrencyVal", secondRateEdit.getDouble());
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1781", e, errorTag);
        }
    }
}
