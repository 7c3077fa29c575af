// Stand-in for the receipt printer device and its vendor driver, which cannot be had here. It keeps
// what it is sent: each bitmap printed inside a transaction is written, when the transaction ends, as a
// PNG file in the device's folder, so that print jobs can be checked.
package printing.device;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PrinterDevice {
    public final File folder;
    /** Every PNG written by this device, oldest first. */
    public final List<File> printed = new ArrayList<>();

    private final List<Bitmap> pending = new ArrayList<>();
    private boolean inTransaction;
    private boolean connected = true;
    private static int sequence;

    public PrinterDevice(File folder) {
        this.folder = folder;
    }

    public synchronized void beginTransaction() throws Exception {
        if (!connected) throw new IllegalStateException("printer disconnected");
        if (inTransaction) throw new IllegalStateException("transaction already open");
        inTransaction = true;
        pending.clear();
    }

    // Like a real printer's buffer: nothing reaches the paper before endTransaction.
    public synchronized void printBitmap(Bitmap bitmap) throws Exception {
        if (!inTransaction) throw new IllegalStateException("no transaction");
        if (bitmap == null) throw new IllegalArgumentException("no bitmap");
        pending.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public synchronized void endTransaction() throws Exception {
        if (!inTransaction) throw new IllegalStateException("no transaction");
        inTransaction = false;
        try {
            if (!folder.isDirectory() && !folder.mkdirs())
                throw new IOException("cannot create " + folder);
            for (Bitmap bitmap : pending) {
                File file = new File(folder, "receipt-" + System.currentTimeMillis() + "-" + nextSequence() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                        throw new IOException("cannot write " + file);
                }
                printed.add(file);
            }
        } finally {
            for (Bitmap bitmap : pending) bitmap.recycle();
            pending.clear();
        }
    }

    public synchronized void disconnect() {
        connected = false;
        inTransaction = false;
        for (Bitmap bitmap : pending) bitmap.recycle();
        pending.clear();
    }

    private static synchronized int nextSequence() {
        return ++sequence;
    }
}
