package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The users of the company. The list is read again each time the screen comes to the front
 * (TaskRunnable 2), so a change made on a user's screen shows on return. A tap on a user opens
 * the screen that changes his fingerprint.
 */
public class CardUsers extends AccActivity implements AdapterView.OnItemClickListener {
    public ListView listView;
    public UserAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(this);
            title.setText(getLang(R.string.users_title));
            root.addView(title);
            listView = new ListView(this);
            root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            adapter = new UserAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc3115", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new TaskRunnable(this, 2));
    }

    /** Reads the users on a worker (BackgroundThread 23); the list shows them from TaskRunnable 4. */
    public void reloadUsers() {
        new BackgroundThread(this, 23).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(this, ChangeFingerprint.class);
            intent.putExtra("GUID", adapter.getGuid(position));
            startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Acc3117", e);
        }
    }
}
