/*
 * Robolectric tests of the fund movement, journal entry, favourites, currency and cost screens,
 * each run against a fresh "documents" database. Each test runs as ADMIN with read-only and
 * favourites-on-main off. The user and the two flags are static, so they are saved before each
 * test and put back after it, and no other test class sees them changed. The screens load and save
 * on workers that post back to the main looper. Tests therefore wait with await and read results
 * from the latest toast (toast), from list rows as drawn (row), and from account picks made in the
 * field's dialog (pick).
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.acclib.AccountsEdit;

import arb.mhm.arbsqlserver.ArbDbSQL;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The document screens: fund movement, journal entries, favourites, currency and cost forms. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * RECEIPT is the pattern the fund screen opens with. CASH is the cash box account (code 1),
     * which the screen starts on. ADMIN is the user the tests run as.
     */
    static final String RECEIPT = "F28E34EE-65D5-4EA8-BCE8-9F45C1F952F1";
    static final String CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String ADMIN = "A198275A-6FF8-4EEA-B305-D4A22F2957B1";

    /**
     * These static values are restored in restore, because every test class shares them.
     */
    private String savedUser;
    private boolean savedReadOnly;
    private boolean savedFavMain;
    private ArbDbSQL db;

    @Before
    public void openNewDatabase() {
        savedUser = AppGlobals.userGuid;
        savedReadOnly = Settings.isReadOnly;
        savedFavMain = Settings.isFavMain;
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(RuntimeEnvironment.getApplication(), "documents"));
        db = AppGlobals.getDb();
        AppGlobals.userGuid = ADMIN;
        Settings.isReadOnly = false;
        Settings.isFavMain = false;
    }

    @After
    public void restore() {
        AppGlobals.userGuid = savedUser;
        Settings.isReadOnly = savedReadOnly;
        Settings.isFavMain = savedFavMain;
    }

    /** Runs the main looper until done holds (workers post to it), at most ten seconds. */
    static void await(BooleanSupplier done) {
        // The deadline is ten seconds of wall-clock time from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks workers have posted before done is tested, so a result posted back to
            // the main thread is visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // fail throws, which is the only way out of the loop besides done holding.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Gives worker threads time to finish and post before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of row i of a list as drawn, joined by "|". */
    static String row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row. The row must be a ViewGroup
        // whose children are all TextViews.
        ViewGroup line = (ViewGroup) list.getAdapter().getView(i, null, list);
        StringBuilder out = new StringBuilder();
        for (int c = 0; c < line.getChildCount(); c++) {
            // An empty cell still gets its bar. For example, no debit gives
            // "3|Customers||100.00|paid in".
            out.append(c == 0 ? "" : "|").append(text(line.getChildAt(c)));
        }
        return out.toString();
    }

    static String toast() {
        // Empty when no toast has been shown since ShadowToast.reset, so waiting for a non-empty
        // value waits for the next message.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the field and picks the account labelled "code - name" from the list it opens. */
    static void pick(AccountsEdit field, String label) {
        // The tap opens an AlertDialog list. The latest dialog is taken as the one it opened.
        field.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Reached only when no item has exactly the given label.
        fail("no " + label);
    }

    // ---- fund movement

    MovementFund openFund() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovementFund.class).putExtra("PatternsGUID", RECEIPT);
        MovementFund fund = Robolectric.buildActivity(MovementFund.class, intent).setup().get();
        // Waits until the rows have loaded and the list shows that adapter, not a placeholder.
        await(() -> fund.fundList != null && fund.listView.getAdapter() == fund.fundList);
        return fund;
    }

    static void enter(MovementFund fund, String account, String debit, String credit, String note) {
        pick(fund.fieldAccountEdit, account);
        fund.debitEdit.setText(debit);
        fund.creditEdit.setText(credit);
        fund.noteEdit.setText(note);
    }

    static void save(MovementFund fund) {
        // Clears the last toast, so the wait below ends only on this save's message.
        ShadowToast.reset();
        fund.findViewById(R.id.fund_save_button).performClick();
        await(() -> !toast().equals(""));
    }

    @Test
    public void fundMovementSavesEntryWithDebitAndCreditRowsAndShowsThemAgain() {
        MovementFund fund = openFund();
        assertEquals("1", text(fund.accountEdit));
        assertEquals(0, fund.listView.getAdapter().getCount());

        enter(fund, "3 - Customers", "", "100", "paid in");
        fund.findViewById(R.id.fund_add_button).performClick();
        enter(fund, "4 - Suppliers", "30", "", "paid out");
        fund.findViewById(R.id.fund_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fund.listView.getAdapter().getCount());
        // Credit 100 less debit 30 leaves 70 on the credit side. The debit total is then blank.
        assertEquals("", text(fund.debitTotal));
        assertEquals("70.00", text(fund.creditTotal));

        save(fund);
        assertEquals(str(R.string.done_saveing), toast());
        assertEquals(1, db.getCount("Bonds", "BondsPatternsGUID = '" + RECEIPT + "' and AccountGUID = '" + CASH + "'"));
        // The saved entry stays unposted (IsPosted = 0).
        assertEquals(1, db.getCount("EntryBonds", "IsPosted = 0 and GUID in (select EntryGUID from Bonds)"));
        // Each row and its mirror on the cash box.
        assertEquals(4, db.getCount("EntryBondsItems", "ParentGUID in (select EntryGUID from Bonds)"));
        // The customers' credit of 100 has the cash box as its contra account. The cash box takes
        // the matching debit of 100.
        assertEquals(1, db.getCount("EntryBondsItems", "AccountGUID = 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38' and Credit = 100"
                + " and Debit = 0 and ContraAccGUID = '" + CASH + "'"));
        assertEquals(1, db.getCount("EntryBondsItems", "AccountGUID = '" + CASH + "' and Debit = 100 and Credit = 0"));
        // The suppliers' debit of 30 is mirrored by a credit of 30 on the cash box.
        assertEquals(1, db.getCount("EntryBondsItems", "AccountGUID = '1A1C59D1-7CED-409A-87F6-FA7580CADADB' and Debit = 30 and Credit = 0"));
        assertEquals(1, db.getCount("EntryBondsItems", "AccountGUID = '" + CASH + "' and Credit = 30 and Debit = 0"));

        // A new screen on the same account and date reads both rows back, with their amounts
        // formatted to two places.
        MovementFund again = openFund();
        assertEquals(2, again.listView.getAdapter().getCount());
        assertEquals("3|Customers||100.00|paid in", row(again.listView, 0));
        assertEquals("4|Suppliers|30.00||paid out", row(again.listView, 1));
        assertEquals("70.00", text(again.creditTotal));
    }

    @Test
    public void fundRowWithoutOneSidedAmountOrWithTheFundAccountIsRefusedAndNothingIsWritten() {
        MovementFund fund = openFund();
        // Neither side has an amount, so adding is refused.
        enter(fund, "3 - Customers", "", "", "");
        fund.findViewById(R.id.fund_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.enter_debit_or_credit), toast());

        enter(fund, "3 - Customers", "5", "", "");
        fund.creditEdit.setText("7");
        // Typing a credit clears the debit: a row carries one side.
        assertEquals("", fund.debitEdit.getStr());

        ShadowToast.reset();
        // The fund's own account cannot be a row.
        enter(fund, "1 - Cash box", "5", "", "");
        fund.findViewById(R.id.fund_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.account_same_as_fund), toast());

        ShadowToast.reset();
        // The "all" entry is not an account, so it is refused too.
        enter(fund, str(R.string.all), "5", "", "");
        fund.findViewById(R.id.fund_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.MustSelectAccount), toast());
        // None of the three refused rows reached the list.
        assertEquals(0, fund.listView.getAdapter().getCount());

        // A refused row still in the fields stops the save.
        enter(fund, "3 - Customers", "0", "", "");
        ShadowToast.reset();
        // The save checks the row still in the fields, with debit 0, and refuses it.
        fund.findViewById(R.id.fund_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.enter_debit_or_credit), toast());
        // Nothing at all was written to the database.
        assertEquals(0, db.getCount("Bonds", ""));
        assertEquals(0, db.getCount("EntryBondsItems", ""));
    }

    @Test
    public void savingAgainReplacesTheLinesAccountAndDateChooseTheRowsAndLeavingWithNoRowsBinsTheMovement() {
        MovementFund fund = openFund();
        enter(fund, "3 - Customers", "", "100", "");
        fund.findViewById(R.id.fund_add_button).performClick();
        save(fund);
        enter(fund, "4 - Suppliers", "30", "", "");
        // The suppliers row was typed but not added. The save takes it from the fields anyway.
        save(fund);
        assertEquals(1, db.getCount("Bonds", ""));
        assertEquals(1, db.getCount("EntryBonds", ""));
        // Still one movement and one entry: the second save replaced the lines instead of adding
        // an entry. Two rows times two sides gives four items.
        assertEquals(4, db.getCount("EntryBondsItems", ""));

        // Another fund account has its own movement (none yet); back on the cash box its rows return.
        pick(fund.accountEdit, "2 - Bank");
        // Waits on accountGuid as well, so the list of the previous account is not read by
        // mistake.
        await(() -> fund.fundList.accountGuid.equals("35FEBB40-3C8C-4128-B25F-57DA55DB125A") && fund.listView.getAdapter() == fund.fundList);
        assertEquals(0, fund.listView.getAdapter().getCount());
        pick(fund.accountEdit, "1 - Cash box");
        await(() -> fund.fundList.accountGuid.equals(CASH) && fund.listView.getAdapter() == fund.fundList);
        // Row 1 is the suppliers row taken in by the second save. It has no note.
        assertEquals("4|Suppliers|30.00||", row(fund.listView, 1));
        // So does another date.
        String today = fund.dateEdit.getDate();
        // A date with no movement on it.
        fund.dateEdit.setDate("2020-01-01");
        await(() -> fund.fundList.date.equals("2020-01-01") && fund.listView.getAdapter() == fund.fundList);
        assertEquals(0, fund.listView.getAdapter().getCount());
        fund.dateEdit.setDate(today);
        await(() -> fund.fundList.date.equals(today) && fund.listView.getAdapter() == fund.fundList);

        ListView list = fund.listView;
        // Removing row 0 twice empties a list of two rows.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            fund.findViewById(R.id.fund_remove_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, fund.listView.getAdapter().getCount());
        // Leaving with Back saves first, then closes the screen.
        fund.onBackPressed();
        // Back saves before it finishes, so once the screen is finishing the save has run.
        await(fund::isFinishing);
        // A movement left with no rows goes to the recycle bin rather than being deleted.
        assertEquals(1, db.getCount("Bonds", "IsRecycleBin = 1"));
        assertEquals(1, db.getCount("EntryBonds", "IsRecycleBin = 1"));
        // The binned movement is not read back into a new screen.
        assertEquals(0, openFund().listView.getAdapter().getCount());
    }

    @Test
    public void pastTheDemoLimitNeitherAFundMovementNorAPostingIsWritten() {
        // A recursive CTE inserts demoLimit rows with GUIDs 'demo-1', 'demo-2' and so on. Bonds
        // then holds exactly the limit.
        db.execSQL("insert into Bonds (GUID) with recursive n(i) as (select 1 union all select i + 1 from n where i < "
                + LicenseState.demoLimit() + ") select 'demo-' || i from n");
        // The posting check below needs one unposted entry, with its two items.
        addEntry();
        MovementFund fund = openFund();
        enter(fund, "3 - Customers", "", "100", "");
        save(fund);
        assertEquals(str(R.string.cannot_post), toast());
        // All counts are unchanged: the movement's bond, entry and items were not written.
        assertEquals(LicenseState.demoLimit(), db.getCount("Bonds", ""));
        assertEquals(1, db.getCount("EntryBonds", ""));
        assertEquals(2, db.getCount("EntryBondsItems", ""));

        EntryBonds entries = Robolectric.buildActivity(EntryBonds.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        // Posting past the limit fails with the generic error, and the entry stays unposted.
        entries.postButton.performClick();
        await(() -> !toast().equals(""));
        assertEquals(str(R.string.error), toast());
        assertEquals(0, db.getCount("EntryBonds", "IsPosted = 1"));
    }

    // ---- journal entries

    void addEntry() {
        // Entry 7 on 2024-05-01: the bank (code 2) is debited 50 and the cash box is credited 50.
        db.execSQL("insert into EntryBonds (GUID, Number, Date, Notes) values ('E0000000-0000-0000-0000-000000000001', 7, '2024-05-01', 'rent')");
        db.execSQL("insert into EntryBondsItems (GUID, ParentGUID, Number, AccountGUID, Debit, Credit) values "
                + "('E0000000-0000-0000-0000-000000000002', 'E0000000-0000-0000-0000-000000000001', 1, '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 50, 0), "
                + "('E0000000-0000-0000-0000-000000000003', 'E0000000-0000-0000-0000-000000000001', 2, '" + CASH + "', 0, 50)");
    }

    @Test
    public void postingAnEntryMarksItPosted() {
        addEntry();
        EntryBonds entries = Robolectric.buildActivity(EntryBonds.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Entry 7 - 2024-05-01", text(entries.titleView));
        assertEquals(str(R.string.entry_not_posted), text(entries.stateView));
        // The row reads code|name|debit|credit|note. A zero side shows as 0.00 here.
        assertEquals("2|Bank|50.00|0.00|", row(entries.listView, 0));

        ShadowToast.reset();
        entries.postButton.performClick();
        await(() -> !toast().equals(""));
        assertEquals(str(R.string.done_saveing), toast());
        assertEquals(1, db.getCount("EntryBonds", "IsPosted = 1 and Number = 7"));
        assertEquals(str(R.string.entry_posted), text(entries.stateView));
        // Once posted, the entry offers no further post.
        assertEquals(View.GONE, entries.postButton.getVisibility());
    }

    // ---- favourites

    @Test
    public void favouriteListLoadsTheRowsOfTheUserAndTheSharedOnes() {
        // Three favourites: ADMIN's with Ord 2, a shared one (all-zero user) with Ord 1, and
        // another user's with Ord 0.
        db.execSQL("insert into Fav (GUID, Number, Name, LatinName, Ord, UserGUID) values "
                + "('F0000000-0000-0000-0000-000000000001', 1, 'Tea', 'Tea', 2, '" + ADMIN + "'), "
                + "('F0000000-0000-0000-0000-000000000002', 2, 'Coffee', 'Coffee', 1, '00000000-0000-0000-0000-000000000000'), "
                + "('F0000000-0000-0000-0000-000000000003', 3, 'Juice', 'Juice', 0, 'B0000000-0000-0000-0000-000000000009')");
        FavoritesActivity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        await(() -> fav.adapter.getCount() > 0 && text(fav.countView).length() > 0);
        // The other user's row is left out. The two left are ordered by Ord, so Coffee (1) comes
        // before Tea (2).
        assertEquals("2 favourites", text(fav.countView));
        assertEquals("2|Coffee", row(fav.listView, 0));
        assertEquals("1|Tea", row(fav.listView, 1));
        assertEquals(View.GONE, fav.emptyView.getVisibility());
        assertEquals(View.GONE, fav.findViewById(R.id.alert).getVisibility());

        // The switch turns the setting on, keeps it under the name the settings are read by, and shows it.
        fav.switchButton.performClick();
        await(() -> text(fav.switchButton).equals(str(R.string.favorites_main_on)));
        // The default passed is the opposite of the expected value, so the check passes only when
        // the flag was actually stored.
        assertTrue(Settings.isFavMain);
        assertTrue(FlagReader.readFlag("isFavMain", false));
        fav.switchButton.performClick();
        await(() -> text(fav.switchButton).equals(str(R.string.favorites_main_off)));
        assertFalse(FlagReader.readFlag("isFavMain", true));
    }

    // ---- currency and cost forms

    @Test
    public void pickingACurrencyFillsItsRateForTheDateAndTheDefaultCurrencyGivesOne() {
        // Value is the rate used when a currency has no bulletin on or before the date.
        db.execSQL("insert into Currency (GUID, Number, Code, Name, LatinName, Value) values "
                + "('C0000000-0000-0000-0000-000000000001', 2, '2', 'Dollar', 'Dollar', 3.5), "
                + "('C0000000-0000-0000-0000-000000000002', 3, '3', 'Euro', 'Euro', 4)");
        // Dollar bulletins: 3.6 from 2024-01-01 and 3.8 from 2024-06-01.
        db.execSQL("insert into CurrencyBulletin (GUID, Date, CurrencyGUID, Value) values "
                + "('B0000000-0000-0000-0000-000000000001', '2024-01-01', 'C0000000-0000-0000-0000-000000000001', 3.6), "
                + "('B0000000-0000-0000-0000-000000000002', '2024-06-01', 'C0000000-0000-0000-0000-000000000001', 3.8)");
        CurrencyForm form = Robolectric.buildActivity(CurrencyForm.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The form opens on the local currency, whose rate is fixed at 1 and cannot be edited.
        assertEquals("1", form.rateEdit.getStr());
        assertFalse(form.rateEdit.isEnabled());
        assertEquals("", form.secondRateEdit.getStr());

        form.dateView.setDate("2024-03-15");
        select(form.currencySpinner, "Dollar");
        // On 2024-03-15 the latest bulletin on or before the date is the one of 2024-01-01, giving
        // 3.6.
        assertEquals("3.6", form.rateEdit.getStr());
        assertTrue(form.rateEdit.isEnabled());
        select(form.currencySpinner, "Euro");
        // Euro has no bulletin, so its own Value, 4, is used.
        assertEquals("4", form.rateEdit.getStr());
        select(form.currencySpinner, "Local currency");
        assertEquals("1", form.rateEdit.getStr());
        assertFalse(form.rateEdit.isEnabled());
        form.dateView.setDate("2024-07-01");
        select(form.currencySpinner, "Dollar");
        // By 2024-07-01 the bulletin of 2024-06-01 applies, giving 3.8.
        assertEquals("3.8", form.rateEdit.getStr());
        select(form.secondCurrencySpinner, "Euro");
        assertEquals("4", form.secondRateEdit.getStr());
        // A date changed after the pick: OK returns that date's rate.
        form.dateView.setDate("2024-03-15");
        // Changing the date re-reads the picked currency's rate: back to 3.6.
        assertEquals("3.6", form.rateEdit.getStr());

        form.findViewById(R.id.currency_ok).performClick();
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("C0000000-0000-0000-0000-000000000001", result.getStringExtra("CurrencyGUID"));
        // The result carries the currency picked and the two rates in force when OK is pressed.
        assertEquals(3.6, result.getDoubleExtra("CurrencyVal", 0), 1e-9);
        assertEquals(4, result.getDoubleExtra("SecondCurrencyVal", 0), 1e-9);
    }

    static void select(android.widget.Spinner spinner, String name) {
        // Compares each adapter item with the name, so the items must be the names as strings.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // Idles so the selection listener runs before the caller checks the rate.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + name);
    }

    @Test
    public void costFormKeepsForeignRateAndLocalInStep() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CostForm.class)
                .putExtra("ForeignCost", 50.0).putExtra("Rate", 3.5).putExtra("LocalCost", 175.0);
        CostForm form = Robolectric.buildActivity(CostForm.class, intent).setup().get();
        assertEquals("50|3.5|175", form.foreignCostEdit.getStr() + "|" + form.rateEdit.getStr() + "|" + form.localCostEdit.getStr());
        form.foreignCostEdit.setText("20");
        // 20 × 3.5 = 70.
        assertEquals("70", form.localCostEdit.getStr());
        form.rateEdit.setText("4");
        // 20 × 4 = 80.
        assertEquals("80", form.localCostEdit.getStr());
        form.localCostEdit.setText("100");
        // Editing the local cost divides by the rate: 100 / 4 = 25. The rate stays as it is.
        assertEquals("25", form.foreignCostEdit.getStr());
        assertEquals("4", form.rateEdit.getStr());

        // With "calculate rate" the local cost sets the rate; a zero divisor leaves the field as it is.
        form.calculateRateCheck.performClick();
        // With the box ticked the rate is derived instead: 150 / 25 = 6. The foreign cost stays
        // 25.
        form.localCostEdit.setText("150");
        assertEquals("6", form.rateEdit.getStr());
        assertEquals("25", form.foreignCostEdit.getStr());
        form.foreignCostEdit.setText("0");
        // 9 / 0 is skipped, so the rate keeps 6.
        form.localCostEdit.setText("9");
        assertEquals("6", form.rateEdit.getStr());

        form.findViewById(R.id.cost_ok).performClick();
        // The local cost entered last, 9, is what OK returns.
        assertEquals(9, shadowOf(form).getResultIntent().getDoubleExtra("LocalCost", 0), 1e-9);
    }
}
