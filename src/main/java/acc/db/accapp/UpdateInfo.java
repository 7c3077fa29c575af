package acc.db.accapp;

import android.app.ProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The update offered by the update server at baseUrl: its file "update.txt" holds the version code
 * on the first line and the name of the package (without ".apk") on the second. The same address
 * serves the package, as baseUrl + fileName + ".apk".
 */
public final class UpdateInfo {
    public final String baseUrl;
    /** "" until check() finds a newer version. */
    public String fileName = "";
    public int versionCode;
    public ProgressDialog progressDialog;

    public UpdateInfo(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** Reads update.txt from the server; true when it offers a version above currentVersion. */
    public boolean check(int currentVersion) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL(baseUrl + "update.txt").openConnection().getInputStream(), StandardCharsets.UTF_8));
        try {
            String version = in.readLine();
            String name = in.readLine();
            versionCode = version == null ? 0 : Integer.parseInt(version.trim());
            fileName = "";
            if (versionCode > currentVersion && name != null && !name.trim().equals("")) {
                fileName = name.trim();
                return true;
            }
            return false;
        } finally {
            in.close();
        }
    }
}
