package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backups of the database file, each in a folder Backup01, Backup02, ... of the program folder.
 */
public final class BackupMaker {

    private BackupMaker() {
    }

    /**
     * Copies dbFile to a new file named after it and the time, zipped when zip, and returns it.
     * record notes the backup in the table BackupLog of the open database.
     */
    public static File create(AccActivity activity, File dbFile, boolean zip, boolean record) throws IOException {
        File folder = AppMode.getProgramFolder();
        // Without access to shared storage the backup stays in the app's own files.
        if (!folder.canWrite()) {
            folder = activity.getFilesDir();
        }
        // Each backup has a numbered folder of its own, which the backup list deletes or renames.
        int number = 1;
        while (new File(folder, String.format(Locale.US, "Backup%02d", number)).exists()) {
            number++;
        }
        folder = new File(folder, String.format(Locale.US, "Backup%02d", number));
        if (!folder.mkdirs()) {
            throw new IOException("cannot make " + folder.getPath());
        }

        String name = dbFile.getName();
        if (name.endsWith(".db")) {
            name = name.substring(0, name.length() - 3);
        }
        name = name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File backup = new File(folder, name + (zip ? ".zip" : ".db"));

        InputStream in = new FileInputStream(dbFile);
        try {
            OutputStream out = new FileOutputStream(backup);
            try {
                if (zip) {
                    ZipOutputStream zipOut = new ZipOutputStream(out);
                    zipOut.putNextEntry(new ZipEntry(dbFile.getName()));
                    copy(in, zipOut);
                    zipOut.closeEntry();
                    zipOut.finish();
                } else {
                    copy(in, out);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        if (record) {
            ArbDbSQL db = AppGlobals.getDb();
            if (db != null) {
                ArbDbStatement st = db.compileStatement(" insert into BackupLog (GUID, Number, DateTime, FileName, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?) ");
                st.bindGuid(1, ArbSQLGlobal.newGuid());
                st.bindInt(2, db.getValueMax("BackupLog", "Number", "") + 1);
                st.bindDateTime(3, AppGlobals.getDateTimeNow());
                st.bindStr(4, backup.getPath());
                st.bindDateTime(5, AppGlobals.getDateTimeNow());
                st.bindGuid(6, AppGlobals.userGuid);
                st.executeInsert();
            }
        }
        return backup;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
