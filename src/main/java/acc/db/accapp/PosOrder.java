package acc.db.accapp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taldavik.accapp.OrderPrint;

import arb.mhm.arbstandard.ArbGlobal;

import printing.PrinterSettings;

/**
 * The restaurant order screen: the tables, coloured by their open bills (BillColorizer), and the
 * order of the chosen table. Its lines are read off the UI thread (PosOrderTask, DeferredAction 6);
 * the kitchen ticket is drawn by ActionThread 17 and sent by PrintRunnable 1. While it is in front
 * it refreshes every updateTime + 1 seconds (DelayedTask 5, DeferredAction 7) and goes back to the
 * tables when left idle (OrderMonitor).
 */
public class PosOrder extends PosTouchBase {

    public OrderPrint orderPrint;
    /** The kitchen printer. */
    public PrinterSettings printSettings;
    public volatile boolean isTimerRunning;
    public int timerCount;
    public OrderMonitor monitor;
    public GridView tablesView;
    public app.tasks.BillColorizer tables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            typeBill = 0;
            GuidUtils.activity = this;
            printSettings = getOrderPrinter();
            monitor = new OrderMonitor(this);
            tablesView = (GridView) findViewById(R.id.pos_tables);
            tablesView.setVisibility(View.VISIBLE);
            tables = new app.tasks.BillColorizer();
            tables.colorEnabled = true;
            refreshTables();
            tablesView.setAdapter(tables);
            tablesView.setOnItemClickListener(this);
            if (!currentGuid.equals(ZERO_GUID)) {
                tableGuid = AppGlobals.getDb().getValueGuid("Pos", "TableGUID", "GUID = ?", currentGuid);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7740", e, errorTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GuidUtils.activity = this;
        isTimerRunning = true;
        timerCount = 0;
        AppGlobals.timer.schedule(new DelayedTask(this, new Handler(), 5), 1000);
        monitor.isEnableOrder = true;
        monitor.idleCount = 0;
        AppGlobals.timer.schedule(new DelayedTask(monitor, new Handler(), 4), 1000);
    }

    @Override
    protected void onPause() {
        isTimerRunning = false;
        monitor.isEnableOrder = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (GuidUtils.activity == this) {
            GuidUtils.activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (monitor != null) {
            monitor.idleCount = 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == tablesView) {
            try {
                showTable(position);
            } catch (Exception e) {
                ArbGlobal.addError("Acc7741", e, errorTag);
            }
            return;
        }
        super.onItemClick(parent, view, position, id);
    }

    /** The open order of the table at position (a new one with its first line), -1 for no table. */
    public void showTable(int position) {
        tableGuid = position < 0 ? ZERO_GUID : tables.getGuid(position);
        currentGuid = position < 0 ? ZERO_GUID : AppGlobals.getDb().getValueGuid("Pos", "GUID", "TableGUID = ?"
                + " and StateBill < " + STATE_POSTED + " and IsRecycleBin = 0 order by Number desc", tableGuid);
        tables.selected = position;
        tables.notifyDataSetChanged();
        new PosOrderTask(this, true, false).start();
    }

    /** The tables again, coloured by their open bills, the chosen one kept. */
    public void refreshTables() {
        tables.load(this, null, AppGlobals.getDb(), "Tables", true, "", "Number", -1, false);
        for (int i = 0; i < tables.count; i++) {
            if (tables.items[i].guid.equals(tableGuid)) {
                tables.selected = i;
            }
        }
        tables.notifyDataSetChanged();
    }

    @Override
    public void sendOrder() {
        if (currentGuid.equals(ZERO_GUID)) {
            showMes(R.string.pos_empty);
            return;
        }
        // ActionThread 17 closes the wait dialog without a view, so none is disabled.
        showDialogWait(null, R.string.wait, false);
        new app.tasks.ActionThread(this, currentGuid, 17).start();
    }

    @Override
    public void showAdded() {
        refreshTables();
        new PosOrderTask(this, false, true).start();
    }

    @Override
    public void reload() {
        if (tables != null) {
            refreshTables();
        }
        new PosOrderTask(this, false, false).start();
    }
}
