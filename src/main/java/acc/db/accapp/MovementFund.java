/*
 * Runs a screen that builds fund lines for one bond pattern and saves or prints them. onCreate
 * reads the pattern row from BondsPatterns, lets settings override its flags, wires the header
 * views and then calls startSetting, which sets up the editors and buttons and starts the first
 * load. A new line is checked by addItem, stored in the shared items array by addFundItem and
 * shown by rebuilding fundList in loadFundList; updateTotals then sums that adapter. Save and
 * print first add any pending line, then pass the work to a FundActionThread. isReady holds
 * loadFundList and updateTotals back until startSetting has finished.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class MovementFund extends BaseDocumentActivity {

    /**
     * Starting value of patternType before the pattern row is read; only type 5 gets special
     * handling in this class.
     */
    public static final int DEFAULT_TYPE = 0;

    public CalendarEdit          dateEdit;
    public AccountsEdit          accountEdit;
    public ArbDBEditTotal         debitTotal;
    public ArbDBEditTotal         creditTotal;
    public ListView              listView;
    public FundListAdapter       fundList;
    /**
     * Comes from the "PatternsGUID" extra; it is put into the pattern query and passed to the
     * AppMode permission checks.
     */
    public String                patternGuid = "";
    public String                patternName = "";
    /**
     * Comes from the pattern's DefAccGUID; startSetting sets it on accountEdit only for patterns
     * whose type is not 5.
     */
    public String                defAccountGuid = "";
    public boolean               isFieldCurrency = false;
    /**
     * Type 5 limits the header account picker to employee accounts, moves the date to the first of
     * the month and sets isPattern in the adapter.
     */
    public int                   patternType = DEFAULT_TYPE;
    /**
     * Forced back to false in onCreate unless Settings.isDeleteFinalEnabled() is true.
     */
    public boolean               isDeleteFinal = false;
    public boolean               isLoaded = false;
    public AccountsEdit          fieldAccountEdit;
    public ArbDBEditText          debitEdit;
    public ArbDBEditText          creditEdit;
    public ArbDBEditText          noteEdit;
    public CostEdit              costEdit;
    public boolean               isCostCenter = false;
    public boolean               isCostAccBoth = false;
    /**
     * Index of the last filled slot in items, so -1 means empty and itemCount + 1 is the line
     * count. For example, after two adds it is 1, which gives an adapter count of 2.
     */
    public int                   itemCount = -1;
    /**
     * Fixed store of 1000 slots that every FundListAdapter built in loadFundList reads. Adding
     * past the last slot throws inside addFundItem, where the error is caught and logged.
     */
    public final FundItem[]       items = new FundItem[1000];
    /**
     * Set in startSetting's finally block, so it becomes true even if setup threw.
     */
    public boolean               isReady = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(isScreenLandscape() ? 2131558767 : 2131558768);
        initActivity(this);
        try {
            // patternGuid
            patternGuid        = getExtrasGUID("PatternsGUID");

            // read Patterns
            String sql = " select * from BondsPatterns where GUID = '" + patternGuid + "' ";
            // Starts as null so the finally block closes the cursor only if rawQuery returned one.
            ArbDbCursor rs = null;
            try {
                rs = AppGlobals.getDb().rawQuery(sql);
                rs.moveToFirst();
                // With no matching row the screen closes through errorSettingClose and the rest of
                // the setup is skipped; the finally block still closes the cursor.
                if (!rs.isAfterLast()) {
                    patternName = rs.getStr(AppGlobals.getNameField());
                    rs.getBool("IsFieldDebit");
                    rs.getBool("IsFieldCredit");
                    isCostCenter = rs.getBool("IsCostCenter");
                    isCostAccBoth = rs.getBool("IsCostAccBoth");
                    isFieldCurrency = rs.getBool("IsFieldCurrency");
                    rs.getBool("IsFieldTie");
                    rs.getBool("IsFieldEquivalent");
                    defAccountGuid = rs.getGuid("DefAccGUID");
                    patternType = rs.getInt("Type");
                    isDeleteFinal = rs.getBool("IsDeleteFinal");
                } else {
                    errorSettingClose();
                    return;
                }
            } finally {
                if (rs != null) {rs.close();}
            }
            // Settings overrides run after the row is read. For example, a pattern with
            // IsCostCenter set but cost turned off in Settings ends with isCostCenter false, so
            // startSetting hides the cost views.
            if (!Settings.isDeleteFinalEnabled()) {
                isDeleteFinal = false;
            }
            // Always false here, so startSetting's currency branch always hides its three views.
            isFieldCurrency = false;
            if (!Settings.isCostEnabled()) {
                isCostCenter = false;
            }
            final TextView tvPattern = findViewById(2131364877);
            tvPattern.setOnClickListener(new TextClickListener(5));
            tvPattern.setOnLongClickListener(new ActivityLongClickListener(this, 1));
            tvPattern.setText(patternName);
            final ImageView ivSettings = findViewById(2131363058);
            ivSettings.setOnClickListener(new ActivityClickListener(this, 1));
            ivSettings.setOnLongClickListener(new ActivityLongClickListener(this, 0));
            // Only app modes 1 and 12 show this extra view.
            if /*1*/ (AppMode.currentMode == 1 || AppMode.currentMode == 12) {
                findViewById(2131363412).setVisibility(View.VISIBLE);
            } /*1*/
            // Must run after the flags are final, because startSetting reads patternType,
            // defAccountGuid, isFieldCurrency and isCostCenter.
            startSetting();
            applyVisibility();
            gravityLayoutView(2131363723);
            gravityLayoutView(2131363722);
            // Read-only mode, a pattern not allowed or not editable, or AppMode.currentMode 10 each hide these
            // three views.
            if /*1*/ (Settings.isReadOnly || !AppMode.isPatternAllowed(patternGuid) || !AppMode.isPatternEditable(patternGuid) || AppMode.currentMode == 10) { //1
                findViewById(2131363659).setVisibility(View.GONE);
                findViewById(2131363594).setVisibility(View.GONE);
                findViewById(2131363799).setVisibility(View.GONE);
            } /*1*/
        } /*try*/ catch (Exception er) {
            // Any setup failure is logged as Acc287 and the screen is closed.
            ArbGlobal.addError("Acc287", er);
            errorSettingClose();
        }
    }

    @Override
    public final void startSetting() {
        try {
            // Set first, before any view lookup can throw.
            isStarted = true;
            listView = findViewById(2131363870);
            // These three images share FundClickListener action 1; their tags 0, 1 and 2 tell them
            // apart.
            final ImageView ivSum = findViewById(2131363072);
            ivSum.setTag(Integer.valueOf(0));
            ivSum.setOnClickListener(new FundClickListener(this, 1));
            final ImageView ivPriceSum = findViewById(2131363067);
            ivPriceSum.setTag(Integer.valueOf(1));
            ivPriceSum.setOnClickListener(new FundClickListener(this, 1));
            final ImageView ivDiscountSum = findViewById(2131363106);
            ivDiscountSum.setTag(Integer.valueOf(2));
            ivDiscountSum.setOnClickListener(new FundClickListener(this, 1));
            accountEdit = findViewById(2131362569);
            accountEdit.nameView = findViewById(2131364299);
            // For type 5 the picker lists only visible type-1 accounts that have no child accounts
            // and belong to visible employees. The pattern's default account is not applied in
            // this case.
            if /*1*/ (patternType == 5) { //1
                accountEdit.initWithFilter(this," (IsView = 1) and (Type = 1) and (Accounts.GUID not in (select ParentGuid from Accounts)) " + " and (GUID in (select AccountGUID from Employees where IsView = 1))");
            } /*1*/ else  { //1
                accountEdit.init(this);
                accountEdit.setGUID(defAccountGuid);
            } /*1*/
            dateEdit = findViewById(2131362654);
            dateEdit.init(this);
            // Other pattern types keep whatever date dateEdit.init left in place.
            if /*1*/ (patternType == 5) { //1
                // first day of the current month
                final Calendar calendar = Calendar.getInstance();
                dateEdit.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
            } /*1*/
            fieldAccountEdit = findViewById(2131362572);
            fieldAccountEdit.nameView = findViewById(2131364301);
            // Both names are assigned before init(this) is called on this editor.
            fieldAccountEdit.forceCostField = "IsForceCostCenter";
            fieldAccountEdit.costField = "CostGUID";
            fieldAccountEdit.init(this);
            // A change of line account reaches FundValueHandler in mode 0; the header account uses
            // mode 1 further down.
            fieldAccountEdit.setOnSetGuid(new FundValueHandler(this, 0));

            costEdit = findViewById(2131362637);
            costEdit.nameView = findViewById(2131364432);
            costEdit.init(this);

            // The buttons map to FundClickListener actions 2 (add), 4 (origin), 3 (remove) and 0
            // (refresh).
            final ArbDbButton btnADD = findViewById(2131361981);
            btnADD.setOnClickListener(new FundClickListener(this, 2));
            btnADD.setOnLongClickListener(new ButtonLongClickListener(this, 16));
            btnADD.setIcon(2131231180);
            final ArbDbButton btnOrigin = findViewById(2131361991);
            btnOrigin.setOnClickListener(new FundClickListener(this, 4));
            btnOrigin.setIcon(2131231196);
            final ArbDbButton btnRemove = findViewById(2131361989);
            btnRemove.setOnClickListener(new FundClickListener(this, 3));
            btnRemove.setIcon(2131231183);
            final ArbDbButton btnRefresh = findViewById(2131362010);
            btnRefresh.setOnClickListener(new FundClickListener(this, 0));
            btnRefresh.setIcon(2131231132);

            debitTotal = findViewById(2131362661);
            creditTotal = findViewById(2131362645);
            debitEdit = findViewById(2131362660);
            creditEdit = findViewById(2131362644);
            noteEdit= findViewById(2131362804);

            // These listeners are attached only after every editor field above has been assigned.
            accountEdit.setOnSetGuid(new FundValueHandler(this, 1));
            dateEdit.addTextChangedListener(new FundTextWatcher(this, 0));
            debitEdit.addTextChangedListener(new FundTextWatcher(this, 1));
            creditEdit.addTextChangedListener(new FundTextWatcher(this, 2));
            if (!isFieldCurrency) {
                findViewById(2131364444).setVisibility(View.GONE);
                findViewById(2131363342).setVisibility(View.GONE);
                findViewById(2131363825).setVisibility(View.GONE);
            } /*1*/
            // With cost centers off, the cost editor, its name view and a related view are hidden.
            if (!isCostCenter) {
                findViewById(2131364432).setVisibility(View.GONE);
                findViewById(2131362637).setVisibility(View.GONE);
                findViewById(2131363824).setVisibility(View.GONE);
            } /*1*/
            findViewById(2131363781).setVisibility(View.GONE);
            findViewById(2131364952).setVisibility(View.GONE);
            findViewById(2131362941).setVisibility(View.GONE);
            // -----------------------
            findViewById(2131363779).setVisibility(View.GONE);
            findViewById(2131364949).setVisibility(View.GONE);
            findViewById(2131362939).setVisibility(View.GONE);
            setLayoutColorAndLang();
            // The base setup runs after this screen's own wiring.
            super.startSetting();
            // Clears the list: lines already in items become unreachable because the adapter count
            // is itemCount + 1.
            itemCount = -1;
            isLoaded = true;
            gravityTextView(2131363312);
        } /*try*/ catch (Exception er) {
            ArbGlobal.addError("Acc152", er);
        } finally {
            // Runs even if setup failed, so the screen is marked ready and a load thread starts
            // anyway.
            isReady = true;
            reloadItems();
        }
    }

    @Override
    public final void saveOnExit() {
        try {
            // true is passed as the isExit flag to the action thread.
            saveItems(true);
        } catch (Exception er) {
            ArbGlobal.addError("Acc895", er);
        }
    }

    @SuppressWarnings("unused")
    public void clickAddItems(View v) {
        addItem();
    }

    public final boolean addItem() {
        try {
            // The pattern must be both allowed and editable in the current AppMode, or nothing is
            // added.
            if (!(AppMode.isPatternAllowed(patternGuid) && AppMode.isPatternEditable(patternGuid))) {
                showMes(2131887830);
                return false;
            }
            final double debitValue = debitEdit.getDouble ();
            final double creditValue = creditEdit.getDouble();
            final String noteValue = noteEdit.getStr();
            final String  fieldAccountGuid = fieldAccountEdit.getGUID();
            final String  costGuid = costEdit.getGUID();
            final String  costName = costEdit.getName();
            // An all-zero GUID means no line account has been chosen.
            if (fieldAccountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppGlobals.showMessage(2131887497);
                return false;
            }
            // The line is rejected if both sides are positive or both are equal. Debit 50 and
            // credit 0 passes; 50/50 and 0/0 are rejected.
            if ((debitValue > 0 && creditValue > 0) || debitValue == creditValue) {
                AppGlobals.showMessage(2131887498);
                return false;
            }
            // A line may not post to the same account as the header account.
            if (fieldAccountGuid.equals(accountEdit.getGUID())) {
                AppGlobals.showMessage(2131887536);
                return false;
            }
            addFundItem(fieldAccountGuid, debitValue, creditValue, noteValue, costName, costGuid);
            // Clearing the editors matters because saveItems and printReport add a line only while
            // the line account GUID is non-zero, so the same line is not added twice.
            fieldAccountEdit.setGUID("00000000-0000-0000-0000-000000000000");
            debitEdit.setText("");
            creditEdit.setText("");
            noteEdit.setText("");
            updateTotals();
        } /*try*/ catch (Exception er) {
            // Errors are logged and reported as false, which stops saveItems and printReport
            // before the thread starts.
            ArbGlobal.addError("Acc022", er);
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public void clickOriginItems(View v) {
    }

    @SuppressWarnings("unused")
    public void clickRefresh(View v) {
        reloadItems();
    }

    // save--------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    public void clickSave(View v) {
        saveItems(false);
    }

    public final void saveItems(boolean isExit) {
        // In read-only mode nothing is added or saved.
        if (Settings.isReadOnly) {
            return;
        }
        // A line still pending in the editors is added first; if it fails validation, the save
        // stops.
        if (!(fieldAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))) {
            if (!addItem()) {
                return;
            }
        }
        final String lastDate = dateEdit.getDate();
        final String dateTimeStr = dateEdit.getDateTime();
        startDialogWait(2131888361);
        // Action 1 means save; printReport starts the same thread class with action 0.
        new FundActionThread(this, lastDate, dateTimeStr, isExit, 1).start();
    }

    /**
     * Loads on a background thread using the current header account and date.
     */
    public final void reloadItems() {
        final String dateValue = dateEdit.getDate();
        final String allAccountGuid = accountEdit.getGUID();
        startDialogWait(2131887392);
        new FundLoadThread(this, allAccountGuid, dateValue, 0).start();
    }

    // print
    @SuppressWarnings("unused")
    public void clickPrint(View v) {
        printReport(false);
    }

    /**
     * Adds a pending line the same way as saveItems but without the read-only check; isShare is
     * passed where saveItems passes isExit.
     */
    public final void printReport(boolean isShare) {
        final String  fieldAccountGuid = fieldAccountEdit.getGUID();
        if (!(fieldAccountGuid.equals("00000000-0000-0000-0000-000000000000"))) {
            if (!addItem()) {
                return;
            }
        }
        final String lastDate = dateEdit.getDate();
        final String dateTimeStr = dateEdit.getDateTime();
        startDialogWait(2131888361);
        new FundActionThread(this, lastDate, dateTimeStr, isShare, 0).start();
    }

    public final void printData(boolean isShare) {
        final PrintHeader header = new PrintHeader(0);
        header.title = patternName;
        header.accountName = accountEdit.getName();
        // The printer is shared through GuidUtils; its adapter is replaced with the current
        // fundList before printing.
        final ReportPrinter printer = GuidUtils.printer;
        final FundListAdapter adapter = fundList;
        // Title is built as "pattern;date;account;" using the text shown in the date editor.
        final String printTitle = patternName + ";" + dateEdit.getText() + ";" + accountEdit.getName() + ";";
        final String option = AppGlobals.printOption;
        final boolean isDirect = PrintOptions.isDirectPrint;
        printer.adapter = adapter;
        try {
            new PrintThread(printer, this, printTitle, isShare, option, isDirect, header).start();
        } catch (Exception er) {
            ArbGlobal.addError("Acc881", er);
        }
    }

    public final void loadFundList(String accountGuid, String dateValue, boolean isTransfer) {
        // Returns silently before startSetting has finished, or when no header account is chosen.
        if (!isReady) {
            return;
        }
        if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        isWorking = true;
        showDialogWait(null, 2131887392, false);
        try {
            final boolean isPattern = patternType == 5;
            // A new adapter over the shared items array is built on each call, with count
            // itemCount + 1.
            fundList = new FundListAdapter(this, listView, items, itemCount + 1, accountGuid, dateValue, isTransfer, isPattern, isCostCenter, isCostAccBoth);
            // Task 28 runs on the UI thread.
            runOnUiThread(new TaskRunnable(this, 28));
        } /*try*/ catch (Exception er) {
            ArbGlobal.addError("Acc152", er);
        } finally {
            // The wait dialog closes even if building the adapter threw.
            closeDialogWait(null);
        }
    }

    public final void updateTotals() {
        try {
            if (!isReady) {
                return;
            }
            // If fundList is null, the count access throws inside the inner try; the error is
            // logged and that sum stays 0.
            final ItemsListAdapter adapter = fundList;
            double amountDebit = 0.0;
            double amountCredit = 0.0;
            try {
                for (int index = 0; index < adapter.count; index++) {
                    amountCredit += adapter.items[index].credit;
                }
            } catch (Exception er) {
                ArbGlobal.addError("Acc012", er);
            }
            final ItemsListAdapter adapterDebit = fundList;
            try {
                for (int index = 0; index < adapterDebit.count; index++) {
                    amountDebit += adapterDebit.items[index].debit;
                }
            } catch (Exception er) {
                ArbGlobal.addError("Acc006", er);
            }
            double amountValue;
            // Only the net amount is shown, on the larger side. Credit 300 and debit 120 show 180
            // as credit with debit empty; equal sums show 0 as debit.
            if /*1*/ (amountCredit > amountDebit) { //1
                amountValue = amountCredit - amountDebit;
                creditTotal.setText(AppMode.formatNumber(amountValue, false));
                debitTotal.setText("");
            } /*1*/ else  { //1
                amountValue = amountDebit - amountCredit;
                creditTotal.setText("");
                debitTotal.setText(AppMode.formatNumber(amountValue, false));
            } /*1*/
            // Both colors are set again on every call.
            creditTotal.setTextColor(-14983909);
            debitTotal.setTextColor(Color.BLUE);
        } /*try*/ catch (Exception er) {
            ArbGlobal.addError("Acc305", er);
        }
    }

    public final void addFundItem(String accountGuid, double debitValue, double creditValue, String noteValue, String costName, String costGuid) {
        String       sql;
        ArbDbCursor  rsTmp = null;
        try {
            // The line account is looked up by GUID; if no row matches, nothing is added.
            sql = " select GUID, Code, " + AppGlobals.getNameField() + " as Name from Accounts ";
            sql += " where GUID = '" + accountGuid + "'";
            try {
                rsTmp = AppGlobals.getDb().rawQuery(sql);
                rsTmp.moveToFirst();
                if (!rsTmp.isAfterLast()) {
                    // Slots fill from index 0. level is 1-based, and each line gets a new GUID
                    // that is used below to find it again.
                    itemCount++;
                    items[itemCount] = new FundItem();
                    String guid;
                    items[itemCount].level      = itemCount + 1;
                    guid = ArbSQLGlobal.newGuid();
                    items[itemCount].guid = guid;
                    items[itemCount].accountGuid = rsTmp.getGuid("GUID");
                    items[itemCount].code = rsTmp.getStr("Code");
                    items[itemCount].name = rsTmp.getStr("Name");
                    items[itemCount].debit     = debitValue;
                    items[itemCount].credit    = creditValue;
                    items[itemCount].note      = noteValue;
                    items[itemCount].costName   = costName;
                    items[itemCount].costGuid   = costGuid;
                    items[itemCount].selected   = true;
                    final String headerAccountGuid = accountEdit.getGUID();
                    final String date = dateEdit.getDate();
                    // Rebuilds the adapter so the new line appears before the search below.
                    loadFundList(headerAccountGuid, date, false);
                    // select the new item in the list
                    final ItemsListAdapter adapter = fundList;
                    // Matches on the new GUID, then selects and scrolls to that row.
                    for (int index = 0; index < adapter.count; index++) {
                        if (adapter.items[index].guid.equals(guid)) {
                            adapter.selectedIndex = index;
                            adapter.listView.setSelection(index);
                            break;
                        }
                    }
                }
            } /*try*/ finally {
                // The cursor is closed before the totals are recalculated.
                if (rsTmp != null) {rsTmp.close();}
            }
            updateTotals();
        } /*try*/ catch (Exception er) {
            ArbGlobal.addError("Acc126", er);
        }
        updateTotals();
    }
}
