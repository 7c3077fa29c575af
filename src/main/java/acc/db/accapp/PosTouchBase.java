package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * A touch POS screen: the items to sell, the lines of the transaction (currentGuid), its total, and
 * buttons to send it to the kitchen, print its receipt, post it (ActionThread 19) and take its
 * payment (DialogWaitThread). A transaction is made with its first line. Posting closes it
 * (StateBill 2); the screen then shows it again (VisitRunnable 15, DeferredAction 8 or 10).
 */
public abstract class PosTouchBase extends PrintBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /** StateBill of a posted (closed) transaction; open ones are below it. */
    public static final int STATE_POSTED = 2;

    /** The lines of the transaction. */
    public ListView listView;
    public volatile OrderLinesAdapter adapter;
    public ListView materialsList;
    public RecordAdapter materials;
    public TextView titleText;
    public TextView totalText;
    public Button sendButton;
    /** Pos.TypeBill of the transactions this screen makes: 0 at a table, 1 to take away. */
    public int typeBill = 1;
    /** The table of the transactions this screen makes, the all-zero GUID for none. */
    public String tableGuid = ZERO_GUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_touch);
            listView = (ListView) findViewById(R.id.pos_lines);
            materialsList = (ListView) findViewById(R.id.pos_materials);
            titleText = (TextView) findViewById(R.id.pos_title);
            totalText = (TextView) findViewById(R.id.pos_total);
            sendButton = (Button) findViewById(R.id.pos_send);
            sendButton.setOnClickListener(this);
            findViewById(R.id.pos_receipt).setOnClickListener(this);
            findViewById(R.id.pos_receipt).setOnLongClickListener(new ButtonLongClickListener(this, 5));
            findViewById(R.id.pos_post).setOnClickListener(this);
            findViewById(R.id.pos_pay).setOnClickListener(this);
            materials = new RecordAdapter(this);
            materials.load("select GUID, " + AppGlobals.getNameField() + " as Name, PriceConsumer from Materials "
                    + " where IsView = 1 and IsViewPos = 1 order by Number", new String[]{"Name", "PriceConsumer"});
            materials.notifyDataSetChanged();
            materialsList.setAdapter(materials);
            materialsList.setOnItemClickListener(this);
            currentGuid = getExtrasGUID("GUID");
        } catch (Exception e) {
            ArbGlobal.addError("Acc7730", e, errorTag);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent == materialsList) {
                addMaterial(materials.getGuid(position));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7731", e, errorTag);
            showMesDialog(R.string.error, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.pos_send) {
                sendOrder();
            } else if (id == R.id.pos_receipt && isPosted()) {
                printReceiptCopy(false, currentGuid, false, false, null);
            } else if (id == R.id.pos_receipt) {
                printReceipt(false, currentGuid, true, false, null);
            } else if (currentGuid.equals(ZERO_GUID)) {
                showMes(R.string.pos_empty);
            } else if (id == R.id.pos_post) {
                // ActionThread 19 closes the wait dialog without a view, so none is disabled.
                showDialogWait(null, R.string.wait, false);
                new app.tasks.ActionThread(this, currentGuid, 19).start();
            } else if (id == R.id.pos_pay) {
                showDialogWait(view, R.string.wait, false);
                new DialogWaitThread(this, view, 0).start();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7732", e, errorTag);
        }
    }

    /** Sends the transaction's new lines to the kitchen printer. */
    public void sendOrder() {
        sendPrintOrder(new OrderPrinter(this, getOrderPrinter()), false, false, false);
    }

    /** The transaction shown is closed. */
    public boolean isPosted() {
        return AppGlobals.getDb().getCount("Pos", "GUID = ? and StateBill >= " + STATE_POSTED, currentGuid) > 0;
    }

    /** One of the material to the transaction shown; a new transaction when none is open. */
    public void addMaterial(String materialGuid) throws Exception {
        ArbDbSQL sql = AppGlobals.getDb();
        if (currentGuid.equals(ZERO_GUID) || isPosted()) {
            if (!AppGlobals.canPost(this)) {
                showMes(R.string.cannot_post);
                return;
            }
            currentGuid = newTransaction();
        }
        double price = 0;
        ArbDbCursor cursor = sql.rawQuery("select PriceConsumer from Materials where GUID = ?", materialGuid);
        try {
            if (cursor.moveToFirst()) {
                price = cursor.getDouble("PriceConsumer");
            }
        } finally {
            cursor.close();
        }
        String where = "ParentGUID = ?";
        ArbDbStatement st = sql.compileStatement("insert into PosItems (GUID, ParentGUID, Number, MaterialGUID, Price, Qty,"
                + " Printer, Unity, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, 1, 0, 0, ?, ?)");
        st.bindGuid(1, ArbSQLGlobal.newGuid());
        st.bindGuid(2, currentGuid);
        st.bindInt(3, sql.getValueMax("PosItems", "Number", where, currentGuid) + 1);
        st.bindGuid(4, materialGuid);
        st.bindDouble(5, price);
        st.bindDateTime(6, AppGlobals.getDateTimeNow());
        st.bindGuid(7, AppGlobals.userGuid);
        st.executeInsert();
        updateRow(-1, currentGuid);
        showAdded();
    }

    /** After a line was added: the lines again, with the new one in view. */
    public void showAdded() {
        reload();
        listView.setSelection(adapter.getCount() - 1);
    }

    /** A new open transaction of the default POS pattern, its customer and this screen's table. */
    public String newTransaction() {
        ArbDbSQL sql = AppGlobals.getDb();
        String guid = ArbSQLGlobal.newGuid();
        String now = AppGlobals.getDateTimeNow();
        String today = AppGlobals.getDateNow();
        String customer = sql.getValueGuid("PosPatterns", "DefCustomerGUID", "GUID = ?", AppFlags.posPatternsDef);
        ArbDbStatement st = sql.compileStatement("insert into Pos (GUID, Number, NumberDay, PosPatternsGUID, CustomerGUID,"
                + " TableGUID, TypeBill, StateBill, Date, DateTime, UserCreateGUID, ModifiedDate, UserGUID)"
                + " values (?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?, ?, ?)");
        st.bindGuid(1, guid);
        st.bindInt(2, sql.getValueMax("Pos", "Number", "") + 1);
        st.bindInt(3, sql.getCount("Pos", "Date = ?", today) + 1);
        st.bindGuid(4, AppFlags.posPatternsDef);
        st.bindGuid(5, customer);
        st.bindGuid(6, tableGuid);
        st.bindInt(7, typeBill);
        st.bindDate(8, today);
        st.bindDateTime(9, now);
        st.bindGuid(10, AppGlobals.userGuid);
        st.bindDateTime(11, now);
        st.bindGuid(12, AppGlobals.userGuid);
        st.executeInsert();
        return guid;
    }

    /**
     * The totals of transaction guid from its lines. position (the line that changed) is not
     * needed: the lines shown next are read anew and showAdded brings the new one into view.
     */
    public void updateRow(int position, String guid) {
        ArbDbSQL sql = AppGlobals.getDb();
        double total = 0;
        ArbDbCursor cursor = sql.rawQuery("select coalesce(sum(Qty * Price), 0) as Total from PosItems where ParentGUID = ?",
                guid);
        try {
            if (cursor.moveToFirst()) {
                total = cursor.getDouble("Total");
            }
        } finally {
            cursor.close();
        }
        ArbDbStatement st = sql.compileStatement("update Pos set Total = ?, TotalNet = ? - Disc + Extra + Tax, ModifiedDate = ?"
                + " where GUID = ?");
        st.bindDouble(1, total);
        st.bindDouble(2, total);
        st.bindDateTime(3, AppGlobals.getDateTimeNow());
        st.bindGuid(4, guid);
        st.executeUpdate();
    }

    /**
     * Posts the transaction shown (off the UI thread, inside the caller's database transaction): it
     * is closed, with its time and poster. isPrint prints its ticket; isNew then starts a new
     * transaction. An empty or missing transaction is refused.
     */
    public void postTransaction(boolean isPrint, boolean isNew) throws Exception {
        String guid = currentGuid;
        ArbDbSQL sql = AppGlobals.getDb();
        if (sql.getCount("PosItems", "ParentGUID = ?", guid) == 0) {
            throw new Exception(getLang(R.string.pos_empty));
        }
        String now = AppGlobals.getDateTimeNow();
        ArbDbStatement st = sql.compileStatement("update Pos set StateBill = ?, DateTime = ?, EditorGUID = ?, ModifiedDate = ?"
                + " where GUID = ? and StateBill < ?");
        st.bindInt(1, STATE_POSTED);
        st.bindDateTime(2, now);
        st.bindGuid(3, AppGlobals.userGuid);
        st.bindDateTime(4, now);
        st.bindGuid(5, guid);
        st.bindInt(6, STATE_POSTED);
        st.executeUpdate();
        if (isPrint) {
            printPosTicket(guid, getLang(R.string.pos_receipt), false, false, now, true, false, false, null);
        }
        runOnUiThread(new VisitRunnable(this, isNew ? ZERO_GUID : guid, 15));
    }

    /**
     * Takes the payment of the transaction shown in cash and posts it, printing its ticket, and
     * starts a new one (DialogWaitThread, off the UI thread).
     */
    public static void confirmPayment(PosTouchBase pos, View view) throws Exception {
        if (!AppGlobals.canPost(pos)) {
            pos.showMes(R.string.cannot_post);
            return;
        }
        ArbDbSQL sql = AppGlobals.getDb();
        String guid = pos.currentGuid;
        sql.transactionBegin();
        try {
            pos.updateRow(-1, guid);
            ArbDbStatement st = sql.compileStatement("update Pos set Paid = TotalNet, PayCash = TotalNet, PayBank = 0,"
                    + " PayType = 0 where GUID = ?");
            st.bindGuid(1, guid);
            st.executeUpdate();
            pos.postTransaction(true, true);
            sql.transactionSuccess();
        } catch (Exception e) {
            sql.transactionRollback();
            pos.showMesDialog(R.string.error, String.valueOf(e.getMessage()));
            throw e;
        }
    }

    /** The lines and total of the transaction shown (UI thread). */
    public void reload() {
        try {
            adapter = new OrderLinesAdapter(this, currentGuid);
            listView.setAdapter(adapter);
            showTotal();
        } catch (Exception e) {
            ArbGlobal.addError("Acc7733", e, errorTag);
        }
    }

    /** The number, state and total of the transaction shown. */
    public void showTotal() {
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select Number, TotalNet, StateBill from Pos where GUID = ?",
                currentGuid);
        try {
            if (cursor.moveToFirst()) {
                titleText.setText(getLang(R.string.pos_number) + ": " + cursor.getInt("Number")
                        + (cursor.getInt("StateBill") >= STATE_POSTED ? "  " + getLang(R.string.pos_posted) : ""));
                totalText.setText(getLang(R.string.total) + ": " + AppMode.formatNumber(cursor.getDouble("TotalNet"), false));
            } else {
                titleText.setText(getLang(R.string.pos_new));
                totalText.setText(getLang(R.string.total) + ": " + AppMode.formatNumber(0, false));
            }
        } finally {
            cursor.close();
        }
    }
}
