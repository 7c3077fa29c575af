// Stand-in for the maker's framework class arb.mhm.arbactivity.ArbLang: translates names (of
// patterns, accounts, materials and the like) by a dictionary built from language files.
package arb.mhm.arbactivity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A language file holds one name a line, line k of every file being the same name in its
 * language, in the order of the English file. So line k of English and line k of the target
 * language make one pair.
 */
public class ArbLang {

    public enum TConvertType {
        /** Names stay as they are. */
        None,
        /** English names become the Arabic ones. */
        EngToArb,
        /** English names become those of the language file (a Latin-script language). */
        EngToLat
    }

    public final Context context;
    /** English name, trimmed and lower-cased, to its translation. */
    public final HashMap<String, String> names = new HashMap<>();

    public ArbLang(Context context) {
        this.context = context;
    }

    /**
     * rawEn and rawAr are res/raw ids (0 when missing: no names); langFile is the names file of
     * the target language for EngToLat (a missing file gives no names). Replaces what an earlier
     * load built.
     */
    public void load(int rawEn, int rawAr, File langFile, TConvertType type) throws IOException {
        names.clear();
        if (type == TConvertType.None) return;

        List<String> english = readRaw(rawEn);
        List<String> target;
        if (type == TConvertType.EngToArb) {
            target = readRaw(rawAr);
        } else {
            target = (langFile != null && langFile.isFile())
                    ? readLines(new FileInputStream(langFile)) : new ArrayList<String>();
        }

        int n = Math.min(english.size(), target.size());
        for (int k = 0; k < n; k++) {
            String from = english.get(k);
            String to = target.get(k);
            // A blank line on either side means the name has no translation yet.
            if (from.isEmpty() || to.isEmpty()) continue;
            names.put(key(from), to);
        }
    }

    /** The translation of text, or text itself when the dictionary has none. */
    public String getLang(String text) {
        if (text == null) return "";
        String found = names.get(key(text));
        return found != null ? found : text;
    }

    private static String key(String text) {
        return text.trim().toLowerCase(Locale.ROOT);
    }

    private List<String> readRaw(int id) throws IOException {
        if (id == 0) return new ArrayList<>();
        return readLines(context.getResources().openRawResource(id));
    }

    private static List<String> readLines(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (lines.isEmpty() && line.startsWith("\uFEFF")) line = line.substring(1);
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
