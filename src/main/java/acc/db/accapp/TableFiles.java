package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Moves whole tables between the database and files of folder: one CSV file per table
 * (Table.csv, UTF-8), a header line with the column names, then one line per row. Spreadsheets
 * read and write this form, so a table can be edited outside the app and imported again.
 */
public final class TableFiles {
    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    public final ArbDbSQL db;
    public final File folder;

    public TableFiles(ArbDbSQL db, File folder) {
        this.db = db;
        this.folder = folder;
    }

    /** The file a table is exported to and imported from. */
    public File getFile(String table) {
        return new File(folder, table + ".csv");
    }

    /** Writes every row of table to its file, replacing an older export. Returns the rows written. */
    public int exportTable(String table) throws IOException {
        List<String[]> columns = getColumns(table);
        folder.mkdirs();
        int count = 0;
        Writer out = new OutputStreamWriter(new FileOutputStream(getFile(table)), StandardCharsets.UTF_8);
        try {
            String[] line = new String[columns.size()];
            for (int i = 0; i < line.length; i++) {
                line[i] = columns.get(i)[0];
            }
            writeLine(out, line);
            ArbDbCursor cursor = db.rawQuery("select * from " + table);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    for (int i = 0; i < line.length; i++) {
                        line[i] = cursor.getStr(columns.get(i)[0]);
                    }
                    writeLine(out, line);
                    count++;
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } finally {
            out.close();
        }
        return count;
    }

    /**
     * Reads the table's own file back; clearFirst deletes the rows the table has before. A missing
     * file is an error, so nothing is cleared for it.
     */
    public int importTable(String table, boolean clearFirst) throws IOException {
        File file = getFile(table);
        if (!file.exists()) {
            throw new IOException("no file " + file.getPath());
        }
        return importFile(table, file, clearFirst);
    }

    /**
     * Adds the rows of file to table in one transaction: a row with the GUID of an existing row
     * replaces it. Header columns the table does not have are skipped. Rows without a GUID get a
     * new one, and rows without a Number get the next free number, so a plain list made in a
     * spreadsheet can be imported. Other empty GUIDs read as none (the all-zero GUID), other empty
     * numbers as 0. Returns the rows imported.
     */
    public int importFile(String table, File file, boolean clearFirst) throws IOException {
        List<String[]> columns = getColumns(table);
        List<List<String>> lines = readCsv(file);
        if (lines.isEmpty()) {
            return 0;
        }
        // For each header field: its column index in columns, or -1 to skip it.
        List<String> header = lines.get(0);
        int[] target = new int[header.size()];
        List<String> names = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        boolean hasGuid = false;
        boolean hasNumber = false;
        for (int i = 0; i < header.size(); i++) {
            target[i] = -1;
            String name = header.get(i).trim();
            for (String[] column : columns) {
                if (column[0].equalsIgnoreCase(name) && !names.contains(column[0])) {
                    target[i] = names.size();
                    names.add(column[0]);
                    types.add(column[1]);
                    hasGuid |= column[0].equalsIgnoreCase("GUID");
                    hasNumber |= column[0].equalsIgnoreCase("Number");
                    break;
                }
            }
        }
        boolean tableHasNumber = false;
        for (String[] column : columns) {
            tableHasNumber |= column[0].equalsIgnoreCase("Number");
        }
        if (!hasNumber && tableHasNumber) {
            names.add("Number");
            types.add("INTEGER");
        }
        if (!hasGuid) {
            names.add("GUID");
            types.add("TEXT");
        }
        int numberIndex = tableHasNumber ? names.indexOf("Number") : -1;
        int guidIndex = names.indexOf("GUID");
        StringBuilder sql = new StringBuilder("insert or replace into " + table + " (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(names.get(i));
            marks.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") values (").append(marks).append(")");

        int count = 0;
        db.transactionBegin();
        try {
            if (clearFirst) {
                clearTable(table);
            }
            int number = tableHasNumber ? db.getValueMax(table, "Number", "") : 0;
            // The file's own numbers count too, so that a row without one takes none of them.
            for (int r = 1; hasNumber && r < lines.size(); r++) {
                for (int i = 0; i < header.size() && i < lines.get(r).size(); i++) {
                    if (target[i] == numberIndex && lines.get(r).get(i).trim().matches("\\d+")) {
                        number = Math.max(number, Integer.parseInt(lines.get(r).get(i).trim()));
                    }
                }
            }
            ArbDbStatement st = db.compileStatement(sql.toString());
            for (int r = 1; r < lines.size(); r++) {
                List<String> line = lines.get(r);
                if (line.size() == 1 && line.get(0).trim().equals("")) {
                    continue;
                }
                String[] values = new String[names.size()];
                for (int i = 0; i < header.size(); i++) {
                    if (target[i] >= 0) {
                        values[target[i]] = i < line.size() ? line.get(i) : "";
                    }
                }
                // A row added in a spreadsheet has an empty GUID and Number: it gets its own, so
                // that such rows do not all replace one another under the all-zero GUID.
                if (numberIndex >= 0 && (values[numberIndex] == null || values[numberIndex].trim().equals(""))) {
                    values[numberIndex] = Integer.toString(++number);
                }
                if (guidIndex >= 0 && (values[guidIndex] == null || values[guidIndex].trim().equals(""))) {
                    values[guidIndex] = ArbSQLGlobal.newGuid();
                }
                for (int i = 0; i < values.length; i++) {
                    bind(st, i + 1, names.get(i), types.get(i), values[i] == null ? "" : values[i]);
                }
                st.executeInsert();
                count++;
            }
            db.transactionSuccess();
        } catch (RuntimeException e) {
            db.transactionRollback();
            throw e;
        }
        return count;
    }

    public void clearTable(String table) {
        db.execSQL("delete from " + table);
    }

    private static void bind(ArbDbStatement st, int index, String name, String type, String value) {
        String t = type.toUpperCase(Locale.US);
        if (name.toUpperCase(Locale.US).endsWith("GUID")) {
            String guid = value.trim();
            st.bindGuid(index, guid.equals("") ? ZERO_GUID : guid);
        } else if (t.contains("INT")) {
            if (value.trim().equals("")) {
                st.bindInt(index, 0);
            } else {
                st.bindStr(index, value.trim());
            }
        } else if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB") || t.contains("NUM")) {
            if (value.trim().equals("")) {
                st.bindDouble(index, 0);
            } else {
                st.bindStr(index, value.trim());
            }
        } else {
            st.bindStr(index, value);
        }
    }

    /** {name, declared type} of each column of table, in table order. */
    private List<String[]> getColumns(String table) throws IOException {
        List<String[]> columns = new ArrayList<String[]>();
        ArbDbCursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                columns.add(new String[]{cursor.getStr("name"), cursor.getStr("type")});
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        if (columns.isEmpty()) {
            throw new IOException("no table " + table);
        }
        return columns;
    }

    private static void writeLine(Writer out, String[] fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                out.write(',');
            }
            String field = fields[i] == null ? "" : fields[i];
            if (field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0) {
                out.write('"');
                out.write(field.replace("\"", "\"\""));
                out.write('"');
            } else {
                out.write(field);
            }
        }
        out.write("\r\n");
    }

    /** The lines of a CSV file, each a list of fields; quoted fields may hold commas and line breaks. */
    private static List<List<String>> readCsv(File file) throws IOException {
        List<List<String>> lines = new ArrayList<List<String>>();
        Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            List<String> line = new ArrayList<String>();
            StringBuilder field = new StringBuilder();
            boolean quoted = false;
            boolean any = false;
            int c = in.read();
            if (c == 0xFEFF) {
                c = in.read();
            }
            for (; c != -1; c = in.read()) {
                any = true;
                if (quoted) {
                    if (c == '"') {
                        in.mark(1);
                        int next = in.read();
                        if (next == '"') {
                            field.append('"');
                        } else {
                            quoted = false;
                            if (next == -1) {
                                break;
                            }
                            in.reset();
                        }
                    } else {
                        field.append((char) c);
                    }
                } else if (c == '"') {
                    quoted = true;
                } else if (c == ',') {
                    line.add(field.toString());
                    field.setLength(0);
                } else if (c == '\n') {
                    line.add(field.toString());
                    field.setLength(0);
                    lines.add(line);
                    line = new ArrayList<String>();
                    any = false;
                } else if (c != '\r') {
                    field.append((char) c);
                }
            }
            if (any || field.length() > 0 || !line.isEmpty()) {
                line.add(field.toString());
                lines.add(line);
            }
        } finally {
            in.close();
        }
        return lines;
    }
}
