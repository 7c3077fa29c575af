package acc.db.accapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import printing.PrinterSettings;
import printing.ReceiptPrinter;

/**
 * The printer card: address, model and connection of a printer of the Printers table (the GUID
 * extra, else the default printer). The stored printer is read by BackgroundThread 28 and shown by
 * TaskRunner 28; a search (BackgroundThread 27) shows the printer it finds the same way, or clears
 * the address for typing when it finds none (TaskRunner 27). A test print shows what its job went
 * to (TaskRunnable 1, then 0).
 */
public class CardPrinters extends AccActivity implements View.OnClickListener {

    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";
    /** Spinner position of each connection type: 1 Bluetooth, 2 network, 3 USB. */
    private static final int[] CONNECTION_TYPES = {1, 2, 3};

    public EditText addressEdit;
    public ProgressBar progressBar;
    public Spinner connectionSpinner;
    public Spinner modelSpinner;
    /** The Printers row shown; the all-zero GUID while it is not stored yet. */
    public String printerGuid = ZERO_GUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.card_printers);
            addressEdit = (EditText) findViewById(R.id.printer_address);
            progressBar = (ProgressBar) findViewById(R.id.printer_progress);
            connectionSpinner = (Spinner) findViewById(R.id.printer_connection);
            modelSpinner = (Spinner) findViewById(R.id.printer_model);
            connectionSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.printer_connections)));
            modelSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.printer_models)));
            ((Button) findViewById(R.id.printer_search)).setOnClickListener(this);
            ((Button) findViewById(R.id.printer_test)).setOnClickListener(this);
            ((Button) findViewById(R.id.printer_save)).setOnClickListener(this);
            printerGuid = getExtrasGUID("GUID");
            if (printerGuid.equals(ZERO_GUID)) {
                printerGuid = Settings.printersDef;
            }
            new BackgroundThread(this, 28).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc7710", e, errorTag);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.printer_search) {
                addressEdit.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                new BackgroundThread(this, 27).start();
            } else if (id == R.id.printer_test) {
                testPrint();
            } else if (id == R.id.printer_save) {
                savePrinter();
                showMes(R.string.done_saveing);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7711", e, errorTag);
        }
    }

    /** The printer as the card now shows it. */
    public PrinterSettings getShownPrinter() {
        int type = CONNECTION_TYPES[Math.max(0, connectionSpinner.getSelectedItemPosition())];
        String address = addressEdit.getText().toString().trim();
        // Network printers are stored as "TCP:host"; the card shows the host alone.
        if (type == 2 && !address.equals("") && !address.startsWith("TCP:")) {
            address = "TCP:" + address;
        }
        return new PrinterSettings(address, type, Math.max(0, modelSpinner.getSelectedItemPosition()));
    }

    /** The shown printer into the Printers table; a new one becomes the default printer. */
    public void savePrinter() {
        PrinterSettings printer = getShownPrinter();
        ArbDbSQL sql = AppGlobals.getDb();
        String now = AppGlobals.getDateTimeNow();
        if (sql.getCount("Printers", "GUID = ?", printerGuid) > 0) {
            ArbDbStatement st = sql.compileStatement("update Printers set Address = ?, Model = ?, ConnectionType = ?,"
                    + " ModifiedDate = ?, UserGUID = ? where GUID = ?");
            st.bindStr(1, printer.address);
            st.bindInt(2, printer.model);
            st.bindInt(3, printer.connectionType);
            st.bindDateTime(4, now);
            st.bindGuid(5, AppGlobals.userGuid);
            st.bindGuid(6, printerGuid);
            st.executeUpdate();
            return;
        }
        printerGuid = ArbSQLGlobal.newGuid();
        int number = sql.getValueMax("Printers", "Number", "") + 1;
        ArbDbStatement st = sql.compileStatement("insert into Printers (GUID, Number, Code, Name, LatinName, Address,"
                + " Model, ConnectionType, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        st.bindGuid(1, printerGuid);
        st.bindInt(2, number);
        st.bindStr(3, String.valueOf(number));
        st.bindStr(4, getLang(R.string.title_printers) + " " + number);
        st.bindStr(5, getLang(R.string.title_printers) + " " + number);
        st.bindStr(6, printer.address);
        st.bindInt(7, printer.model);
        st.bindInt(8, printer.connectionType);
        st.bindDateTime(9, now);
        st.bindGuid(10, AppGlobals.userGuid);
        st.executeInsert();
        if (Settings.printersDef.equals(ZERO_GUID)) {
            Settings.printersDef = printerGuid;
            Settings.setGuid("printersDef", printerGuid);
        }
    }

    /** A one-line page to the shown printer; the card then shows where the job went. */
    public void testPrint() {
        PrinterSettings printer = getShownPrinter();
        Bitmap page = Bitmap.createBitmap(384, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        canvas.drawText(getLang(R.string.printer_test) + ": " + printer.address, 8, 48, paint);
        ReceiptPrinter receiptPrinter = new ReceiptPrinter(this, printer);
        if (receiptPrinter.print(page)) {
            new TaskRunnable(new HostHolder(this, receiptPrinter.task), 1).run();
        }
    }

    /** After a search that found a printer (shown by TaskRunner 28): the card takes input again. */
    static final class SearchEnd implements Runnable {
        public final CardPrinters card;

        SearchEnd(CardPrinters card) {
            this.card = card;
        }

        @Override
        public void run() {
            try {
                card.addressEdit.setEnabled(true);
                card.progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                ArbGlobal.addError("Acc7713", e, card.errorTag);
            }
        }
    }

    /** The stored printer guid, or an empty printer (no address, type or model) when there is none. */
    public static PrinterSettings loadPrinter(String guid) {
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select Address, Model, ConnectionType from Printers where GUID = ?",
                guid);
        try {
            if (!cursor.moveToFirst()) {
                return new PrinterSettings("", 0, 0);
            }
            return new PrinterSettings(cursor.getStr("Address"), cursor.getInt("ConnectionType"), cursor.getInt("Model"));
        } finally {
            cursor.close();
        }
    }

    /**
     * A printer of the connection type chosen on the card that this device already knows: a paired
     * Bluetooth printer or a USB printer. Null when there is none (a network printer cannot be
     * found, only typed). Runs off the UI thread.
     */
    public PrinterSettings findPrinter() {
        int type = CONNECTION_TYPES[Math.max(0, connectionSpinner.getSelectedItemPosition())];
        int model = Math.max(0, modelSpinner.getSelectedItemPosition());
        try {
            if (type == 1) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && adapter.getBondedDevices() != null) {
                    for (BluetoothDevice device : adapter.getBondedDevices()) {
                        BluetoothClass kind = device.getBluetoothClass();
                        if (kind != null && kind.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                            return new PrinterSettings(device.getAddress(), 1, model);
                        }
                    }
                }
            } else if (type == 3) {
                UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
                if (manager != null) {
                    for (UsbDevice device : manager.getDeviceList().values()) {
                        for (int i = 0; i < device.getInterfaceCount(); i++) {
                            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                                return new PrinterSettings(device.getDeviceName(), 3, model);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // No permission to list the devices is the same as finding none.
            ArbGlobal.addError("Acc7712", e, errorTag);
        }
        return null;
    }
}
