/*
 * Reshapes a ledger report's table before display: it shifts the loaded rows down one place to
 * make room for an opening-balance row when isPreviousBalance is set, converts each row's debit
 * and credit to the shown currency, keeps a running balance, and fills the type and optional
 * tax-number columns. loadResult sums the same converted amounts for the footer line. Both rely on
 * getShownCurrency and getAmount for conversion and on getOpeningBalance, which runs the sql2
 * query from the extras; columns are found by field name through getFieldIndex.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.HashMap;

/**
 * The ledger of one account (LedgerReport): its entry rows in the date range with a running
 * balance, after the opening balance of the entries before the range (sql2) when
 * isPreviousBalance is set. Amounts are shown in the currency CurrencyGUID.
 */
public class LedgerPreview extends ReportPreview {

    /**
     * getShownCurrency treats this value like the local currency: no conversion.
     */
    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    @Override
    protected String makeTitle() {
        String title = super.makeTitle();
        // The account's name in the current language is appended when the ReconciliationGUID extra
        // finds an account; otherwise the plain title is kept.
        String account = queryStr("select " + AppGlobals.getNameField() + " as Value from Accounts where GUID = ?",
                getExtrasGUID("ReconciliationGUID"));
        return account.equals("") ? title : title + " - " + account;
    }

    @Override
    public void fillReport(ReportTable table) {
        try {
            boolean isPrevious = getExtrasBool("isPreviousBalance");
            // Offset of the first loaded row in the new grid: 1 leaves row 0 for the opening
            // balance.
            int first = isPrevious ? 1 : 0;
            int n = table.rows.length;
            // The grid is column-major, [column][row], like table.cells; the copy keeps the loaded
            // texts and later steps overwrite the computed columns.
            String[][] cells = new String[fields.length][n + first];
            for (int c = 0; c < fields.length; c++) {
                for (int r = 0; r < n; r++) {
                    cells[c][r + first] = table.cells[c][r];
                }
            }
            int date = getFieldIndex("Date");
            int notes = getFieldIndex("Notes");
            int debit = getFieldIndex("Debit");
            int credit = getFieldIndex("Credit");
            int balanceColumn = getFieldIndex("Balance");
            int type = getFieldIndex("TypeName");
            int tax = getFieldIndex("TaxNumberCust");
            int contra = getFieldIndex("ContraAccGUID");

            double balance = 0;
            if (isPrevious) {
                double opening = getOpeningBalance();
                for (int c = 0; c < fields.length; c++) {
                    cells[c][0] = "";
                }
                // A dateFrom longer than ten characters is cut to its first ten.
                cells[date][0] = dateFrom.length() > 10 ? dateFrom.substring(0, 10) : dateFrom;
                cells[notes][0] = getLabel(R.string.PreviousBalance);
                // A positive opening goes in the debit cell and a negative one, made positive, in
                // the credit cell; e.g. -250 gives debit 0, credit 250 and balance -250.
                cells[debit][0] = AppMode.formatNumber(opening > 0 ? opening : 0, false);
                cells[credit][0] = AppMode.formatNumber(opening < 0 ? -opening : 0, false);
                cells[balanceColumn][0] = AppMode.formatNumber(opening, false);
                balance = opening;
            }
            boolean isShowTaxNumber = getExtrasBool("isShowTaxNumber");
            // Caches each contra account's tax number so the Customers lookup runs once per
            // account rather than once per row.
            HashMap<String, String> taxNumbers = new HashMap<String, String>();
            for (int r = 0; r < n; r++) {
                String[] row = table.rows[r];
                double rowDebit = getAmount(row, "Debit");
                double rowCredit = getAmount(row, "Credit");
                // Running balance, e.g. opening 100 followed by a row with debit 40 and credit 10
                // shows 130.
                balance += rowDebit - rowCredit;
                cells[debit][r + first] = AppMode.formatNumber(rowDebit, false);
                cells[credit][r + first] = AppMode.formatNumber(rowCredit, false);
                cells[balanceColumn][r + first] = AppMode.formatNumber(balance, false);
                cells[type][r + first] = getTypeName(row);
                // Tax numbers are filled only when asked for and when both the tax and
                // contra-account columns exist.
                if (isShowTaxNumber && tax >= 0 && contra >= 0) {
                    String account = row[contra];
                    if (!taxNumbers.containsKey(account)) {
                        taxNumbers.put(account, queryStr("select TaxNumber as Value from Customers where AccountGUID = ?",
                                account));
                    }
                    cells[tax][r + first] = taxNumbers.get(account);
                }
            }
            // Cells and count are assigned only here, so the table shows n + 1 rows with the
            // opening line, and an exception earlier leaves the table as it was.
            table.cells = cells;
            table.count = n + first;
        } catch (Exception e) {
            ArbGlobal.addError("Acc2811", e, errorTag);
        }
    }

    /** Opening balance, the debits and credits of the range and the closing balance. */
    @Override
    public ResultItem loadResult() {
        boolean isPrevious = getExtrasBool("isPreviousBalance");
        // The footer uses the same converted amounts as the rows, so its balance matches the last
        // running balance; e.g. opening 100, debits 40 and credits 10 give balance 130.
        double opening = isPrevious ? getOpeningBalance() : 0;
        double debit = 0;
        double credit = 0;
        for (String[] row : getRows()) {
            debit += getAmount(row, "Debit");
            credit += getAmount(row, "Credit");
        }
        String text = getLabel(R.string.debit) + ": " + AppMode.formatNumber(debit, false)
                + "   " + getLabel(R.string.credit) + ": " + AppMode.formatNumber(credit, false)
                + "   " + getLabel(R.string.balance) + ": " + AppMode.formatNumber(opening + debit - credit, false);
        if (isPrevious) {
            text = getLabel(R.string.PreviousBalance) + ": " + AppMode.formatNumber(opening, false) + "   " + text;
        }
        return new ResultItem(text);
    }

    /** sum(Debit - Credit) before the range (sql2), in the shown currency; 0 without sql2. */
    private double getOpeningBalance() {
        String sql2 = getExtrasStr("sql2");
        // A blank sql2 extra means there is no opening query, so the opening is 0.
        if (sql2.trim().equals("")) {
            return 0;
        }
        double opening = 0;
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(sql2);
        try {
            // Only the Balance column of the first result row is read; with no rows the opening
            // stays 0.
            if (cursor.moveToFirst()) {
                opening = cursor.getDouble("Balance");
            }
        } finally {
            cursor.close();
        }
        String currency = getShownCurrency();
        if (currency.equals("")) {
            return opening;
        }
        // The opening is converted at the shown currency's rate on the range's start date, cut to
        // ten characters like the opening row's date.
        return opening / AppGlobals.getRate(currency, dateFrom.length() > 10 ? dateFrom.substring(0, 10) : dateFrom);
    }

    /**
     * The amount of field in row, in the shown currency: an item kept in that currency is turned
     * back at its own rate, any other at the currency's rate on the entry's date.
     */
    private double getAmount(String[] row, String field) {
        String value = row[getFieldIndex(field)];
        // An empty cell counts as 0, and a zero amount skips conversion.
        double amount = value.equals("") ? 0 : Double.parseDouble(value);
        String currency = getShownCurrency();
        if (currency.equals("") || amount == 0) {
            return amount;
        }
        int itemCurrency = getFieldIndex("CurrencyGUID");
        int itemRate = getFieldIndex("CurrencyVal");
        // A row kept in the shown currency carries its own rate in CurrencyVal, and dividing by it
        // gives the amount back in that currency, e.g. 1500 at rate 3.75 gives 400; without those
        // columns, a currency match or a nonzero rate, the shown currency's rate on the row's date
        // is used.
        if (itemCurrency >= 0 && itemRate >= 0 && row[itemCurrency].equalsIgnoreCase(currency)
                && !row[itemRate].equals("") && Double.parseDouble(row[itemRate]) != 0) {
            return amount / Double.parseDouble(row[itemRate]);
        }
        return amount / AppGlobals.getRate(currency, row[getFieldIndex("Date")]);
    }

    /** The currency amounts are shown in, "" for the local currency. */
    private String getShownCurrency() {
        String currency = getExtrasGUID("CurrencyGUID");
        // Both this value and the local currency's GUID mean no conversion, returned as an empty
        // string.
        if (currency.equals(ZERO_GUID) || currency.equalsIgnoreCase(AppGlobals.currency.guid)) {
            return "";
        }
        return currency;
    }

    /** What made the entry: a bill or a bond of its pattern and number, or a plain entry. */
    private String getTypeName(String[] row) {
        String billNumber = row[getFieldIndex("BillNumber")];
        // A bill number takes precedence over a bond number; "" and "0" both mean none.
        if (!billNumber.equals("") && !billNumber.equals("0")) {
            return getLabel(R.string.ledger_type_bill) + " " + row[getFieldIndex("BillName")] + " " + billNumber;
        }
        String bondNumber = row[getFieldIndex("BondNumber")];
        if (!bondNumber.equals("") && !bondNumber.equals("0")) {
            return getLabel(R.string.ledger_type_bond) + " " + row[getFieldIndex("BondName")] + " " + bondNumber;
        }
        return getLabel(R.string.ledger_type_entry);
    }

    /** The Value column of the first row of sql, "" when there is none. */
    private static String queryStr(String sql, String arg) {
        // The cursor is closed even when reading the value fails.
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(sql, arg);
        try {
            return cursor.moveToFirst() ? cursor.getStr("Value") : "";
        } finally {
            cursor.close();
        }
    }
}
