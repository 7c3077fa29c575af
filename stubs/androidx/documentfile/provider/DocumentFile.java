// Stand-in for androidx.documentfile.provider.DocumentFile (the androidx artifact is not served
// here): a document is a java.io.File, and a storage tree URI is mapped to its folder on the
// device.
package androidx.documentfile.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class DocumentFile {
    private final File file;

    DocumentFile(File file) {
        this.file = file;
    }

    public static DocumentFile fromFile(File file) {
        return new DocumentFile(file);
    }

    /**
     * A file:// URI, or a storage tree URI such as
     * content://com.android.externalstorage.documents/tree/primary%3AAccApp, whose document id
     * "volume:path" names a folder of the primary storage or of /storage/&lt;volume&gt;. Null for any
     * other URI.
     */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        if (treeUri == null) return null;
        if ("file".equals(treeUri.getScheme()) && treeUri.getPath() != null) {
            return new DocumentFile(new File(treeUri.getPath()));
        }
        List<String> segments = treeUri.getPathSegments();
        if (!"content".equals(treeUri.getScheme()) || segments.size() < 2 || !"tree".equals(segments.get(0))) {
            return null;
        }
        String docId = segments.get(1);
        int colon = docId.indexOf(':');
        String volume = colon < 0 ? docId : docId.substring(0, colon);
        String path = colon < 0 ? "" : docId.substring(colon + 1);
        File root = "primary".equalsIgnoreCase(volume)
                ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
        return new DocumentFile(path.isEmpty() ? root : new File(root, path));
    }

    /** The direct child named displayName, or null when there is none. */
    public DocumentFile findFile(String displayName) {
        File child = new File(file, displayName);
        return child.exists() ? new DocumentFile(child) : null;
    }

    /** Deletes the document; a folder goes with all it holds, as the storage provider does. */
    public boolean delete() {
        return deleteTree(file);
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        return f.delete();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public String getName() {
        return file.getName();
    }
}
