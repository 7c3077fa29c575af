package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.ActionThread;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The deliveries still on the way, with the place of each, for the driver. While the screen is in
 * front it ticks every second (DelayedTask 3, TaskRunnable 25) and every AppFlags.updateTime + 1
 * ticks publishes the driver's place and shows the deliveries again.
 */
public class MapDelivery extends HostActivity {
    static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    public volatile boolean running;
    /** Ticks since the last publish. */
    public int tick;
    public ListView listView;
    public RecordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(this);
            title.setText(getLang(R.string.delivery_map));
            root.addView(title);
            listView = new ListView(this);
            root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            adapter = new RecordAdapter(this);
            listView.setAdapter(adapter);
            ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.wait), true);
            new ActionThread(this, dialog, 15).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3110", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!running) {
            running = true;
            tick = 0;
            AppGlobals.timer.schedule(new DelayedTask(this, new Handler(), 3), 1000L);
        }
    }

    @Override
    protected void onPause() {
        running = false;
        super.onPause();
    }

    /** Reads the open deliveries (State 0) into the adapter; they show from its next notify. */
    static void readDeliveries(MapDelivery md) {
        md.adapter.load(" select d.GUID, d.Number, d.DateTime, COALESCE(c." + AppGlobals.getNameField() + ", '') as Name, "
                + " d.Address, d.Latitude, d.Longitude from Delivery d left join Customers c on c.GUID = d.CustomerGUID "
                + " where d.State = 0 order by d.DateTime, d.Number ",
                new String[]{"Number", "DateTime", "Name", "Address", "Latitude", "Longitude"});
    }

    /** On the worker of ActionThread 15. */
    public static void loadMap(MapDelivery md) {
        readDeliveries(md);
        md.runOnUiThread(new DeferredAction(md.adapter, 25));
    }

    /** On the UI thread, from the tick. */
    public static void publish(MapDelivery md) {
        try {
            md.saveLocation(2, ZERO_GUID);
            readDeliveries(md);
            md.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3111", e);
        }
    }
}
