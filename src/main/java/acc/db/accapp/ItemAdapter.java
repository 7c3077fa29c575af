package acc.db.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Record lists of several screens; mode says which. Mode 0: the visits of the logged-in user on
 * the visited list, newest first, archived visits struck through.
 */
public class ItemAdapter extends RecordAdapter {
    /** Visits shown on the visited list. */
    static final int VISITS_LIMIT = 200;

    public final int mode;

    /** The visited list; reads its rows at once, so it is made on a worker thread. */
    public ItemAdapter(VisitedList list, ListView listView) {
        super(list);
        this.mode = 0;
        load(" select v.GUID, v.Number, v.Date, COALESCE(c.Code, '') as Code, "
                + " COALESCE(c." + AppGlobals.getNameField() + ", '') as Name, COALESCE(c.Phone, '') as Phone, "
                + " v.Notes, v.IsConform "
                + " from VisitsList v left join Customers c on c.GUID = v.CustomerGUID "
                + " where v.UserGUID = ?"
                + " order by v.Date desc, v.Number desc limit " + VISITS_LIMIT,
                new String[]{"Number", "Date", "Code", "Name", "Phone", "Notes", "IsConform"}, AppGlobals.userGuid);
        // No list shows this adapter yet (DeferredAction 24 attaches it), so the rows can be
        // taken in here, off the UI thread.
        notifyDataSetChanged();
    }

    /**
     * Mode 1: the POS transactions not yet migrated to bills (PosAdmin, MigrateBilling), newest
     * first, named in language (1 Arabic: Name). Reads its rows at once, so it is made on a worker.
     */
    public ItemAdapter(android.content.Context context, int language) {
        super(context);
        this.mode = 1;
        String name = language == 1 ? "Name" : AppGlobals.getNameField();
        load(" select p.GUID, p.Number, p.Date, coalesce(t." + name + ", c." + name + ", '') as Name, p.TotalNet, "
                + " case when p.StateBill >= 2 then ? else ? end as State "
                + " from Pos p left join Tables t on t.GUID = p.TableGUID left join Customers c on c.GUID = p.CustomerGUID "
                + " where p.IsRecycleBin = 0 and p.IsExport = 0 order by p.Number desc",
                new String[]{"Number", "Date", "Name", "TotalNet", "State"},
                context.getString(R.string.pos_posted), context.getString(R.string.pos_open));
        notifyDataSetChanged();
    }

    /** True when the visit at position is archived. */
    public boolean isArchived(int position) {
        String value = records.get(position)[6];
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (mode == 0) {
            // The seventh column only carries the archived flag; the six others are shown.
            LinearLayout line = (LinearLayout) view;
            line.getChildAt(6).setVisibility(View.GONE);
            LabelGroup cells = new LabelGroup();
            cells.cell1 = (TextView) line.getChildAt(0);
            cells.cell2 = (TextView) line.getChildAt(1);
            cells.cell3 = (TextView) line.getChildAt(2);
            cells.cell4 = (TextView) line.getChildAt(3);
            cells.cell5 = (TextView) line.getChildAt(4);
            cells.cell6 = (TextView) line.getChildAt(5);
            if (isArchived(position)) {
                cells.strikeThrough();
            } else {
                cells.clearStrikeThrough();
            }
        }
        return view;
    }
}
