/*
 * Lists the currency exchanges that are not in the recycle bin. Every resume starts a worker that
 * runs loadList, so the list is read again each time the screen comes back to the front.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The currency exchanges, newest first: amount given, amount received and the rate. They are read
 * on BackgroundThread 19 and attached to the list by TaskRunnable 8.
 */
public class ExchangeCurrencies extends AccActivity {
    public ListView list;
    public RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_currencies);
        try {
            list = findViewById(R.id.listView);
            adapter = new RecordAdapter(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1784", e, errorTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new BackgroundThread(this, 19).start();
    }

    /** Reads the exchanges; worker thread. */
    public void loadList() {
        // Each amount is formatted to two decimals and followed by its currency code, so 150 in a
        // currency coded "USD" shows as "150.00 USD". The left joins keep exchanges whose currency
        // row is missing, and Coalesce then leaves only the number. Rows sort by date, newest
        // first, then by number downward within the same date.
        adapter.load(" select ExchangeCurrency.GUID as GUID, ExchangeCurrency.Number as Number, ExchangeCurrency.Date as Date, "
                + " printf('%.2f', ExchangeCurrency.AmountFrom) || ' ' || Coalesce(CurFrom.Code, '') as AmountFrom, "
                + " printf('%.2f', ExchangeCurrency.AmountTo) || ' ' || Coalesce(CurTo.Code, '') as AmountTo, "
                + " ExchangeCurrency.Rate as Rate "
                + " from ExchangeCurrency "
                + " left join Currency as CurFrom on CurFrom.GUID = ExchangeCurrency.CurrencyFromGUID "
                + " left join Currency as CurTo on CurTo.GUID = ExchangeCurrency.CurrencyToGUID "
                + " where ExchangeCurrency.IsRecycleBin = 0 "
                + " order by ExchangeCurrency.Date desc, ExchangeCurrency.Number desc ",
                new String[]{"Number", "Date", "AmountFrom", "AmountTo", "Rate"});
    }
}
