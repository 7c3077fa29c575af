package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter of the materials list. It shows the rows that match the text typed in the barcode field,
 * finds a material by code or barcode, and takes a new quantity for a row while manual inventory
 * is on (AppFlags.isShowManualInventory).
 */
public final class ScanHandler extends BaseAdapter implements View.OnClickListener, DialogInterface.OnClickListener {

    private static final int SELECTED_COLOR = 0xFFCCE5FF;

    public final ListMaterials list;
    /** Every material loaded, in list order. */
    public final ArrayList<SelectedMaterial> items;
    /** The rows shown: those of items that match the filter. */
    public final ArrayList<SelectedMaterial> shown = new ArrayList<SelectedMaterial>();
    /** Position in shown, -1 for none. */
    public int selected = -1;
    /** The store the quantities were counted in (the all-zero GUID: all stores). */
    public String filterStoreGUID = "00000000-0000-0000-0000-000000000000";
    /** The store that manual balance lines go to. */
    public String storeGUID = "00000000-0000-0000-0000-000000000000";

    private SelectedMaterial editItem;
    private EditText editQty;

    public ScanHandler(ListMaterials list, ArrayList<SelectedMaterial> items) {
        this.list = list;
        this.items = items;
        shown.addAll(items);
    }

    /** Shows the materials whose code, name or a barcode contains text. */
    public void filter(String text) {
        String lower = (text == null ? "" : text.trim()).toLowerCase(Locale.US);
        shown.clear();
        for (SelectedMaterial item : items) {
            if (lower.equals("") || matches(item, lower)) {
                shown.add(item);
            }
        }
        selected = -1;
        notifyDataSetChanged();
    }

    private static boolean matches(SelectedMaterial item, String lower) {
        if (item.code.toLowerCase(Locale.US).contains(lower) || item.name.toLowerCase(Locale.US).contains(lower)) {
            return true;
        }
        for (String barcode : item.barcodes) {
            if (barcode.toLowerCase(Locale.US).contains(lower)) {
                return true;
            }
        }
        return false;
    }

    /** Selects the material whose code or barcode is code, or says that none is. */
    public void searchMaterial(String code) {
        SelectedMaterial found = null;
        for (SelectedMaterial item : items) {
            if (item.hasCode(code)) {
                found = item;
                break;
            }
        }
        if (found == null) {
            list.showMes(R.string.material_not_found);
            return;
        }
        if (!shown.contains(found)) {
            filter("");
        }
        selectPosition(shown.indexOf(found));
    }

    public void selectPosition(int position) {
        if (position < 0 || position >= shown.size()) {
            selected = -1;
        } else {
            selected = position;
            list.listView.setSelection(position);
        }
        notifyDataSetChanged();
    }

    public SelectedMaterial getSelected() {
        int position = selected;
        if (position < 0 || position >= shown.size()) {
            return null;
        }
        return shown.get(position);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(list).inflate(R.layout.list_materials_row, parent, false);
            row.setOnClickListener(this);
        }
        SelectedMaterial item = shown.get(position);
        int unit = list.unitySpinner == null ? 0 : list.unitySpinner.getIndex();
        ((TextView) row.findViewById(R.id.rowCode)).setText(item.code);
        ((TextView) row.findViewById(R.id.rowName)).setText(item.name);
        ((TextView) row.findViewById(R.id.rowQty)).setText(AppMode.formatNumber(item.qty / item.getFact(unit), false)
                + " " + item.getUnitName(unit));
        row.setBackgroundColor(position == selected ? SELECTED_COLOR : Color.TRANSPARENT);
        row.setTag(position);
        return row;
    }

    /** A tap on a row selects it; with manual inventory on it also asks for the row's new quantity. */
    @Override
    public void onClick(View view) {
        try {
            int position = (Integer) view.getTag();
            selectPosition(position);
            if (!AppFlags.isShowManualInventory) {
                return;
            }
            if (!AppMode.hasManualPermission) {
                list.showMes(R.string.LimitedUserPermission);
                return;
            }
            editItem = shown.get(position);
            int unit = list.unitySpinner.getIndex();
            editQty = new EditText(list);
            editQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editQty.setText(AppMode.formatNumber(editItem.qty / editItem.getFact(unit), true));
            editQty.selectAll();
            AlertDialog.Builder builder = new AlertDialog.Builder(list);
            builder.setTitle(editItem.name);
            builder.setView(editQty);
            builder.setPositiveButton(list.getLang(R.string.Yes), this);
            builder.setNegativeButton(list.getLang(R.string.Close), null);
            builder.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc5101", e);
        }
    }

    /** The new quantity: the difference from the shown one goes into the store's in or out bill. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            SelectedMaterial item = editItem;
            int unit = list.unitySpinner.getIndex();
            double fact = item.getFact(unit);
            double newQty = ArbConvert.StrToDouble(editQty.getText().toString());
            double diff = newQty - item.qty / fact;
            if (Math.abs(diff) < 0.0000001) {
                return;
            }
            // A negative sign takes the goods-in bill; the sign carries the unit factor, so the
            // line's quantity comes out in base units.
            double sign = diff > 0 ? -fact : fact;
            ProgressDialog progress = ProgressDialog.show(list, "", list.getLang(R.string.wait), true);
            new MaterialsUpdateThread(list, sign, new ProgressListener(storeGUID, item.guid), item.position,
                    Math.abs(diff), progress, selected).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc5102", e);
        }
    }
}
