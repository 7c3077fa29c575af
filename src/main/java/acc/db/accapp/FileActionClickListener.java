/*
 * Handles a dialog button click, with the work chosen by the action code fixed at construction;
 * the clicked button id is ignored. Action 0 deletes path under the program folder. It deletes
 * directly when the folder is writable, and otherwise looks the file up through the stored storage
 * URI and deletes it as a DocumentFile. Every other code renames path to a new folder name built
 * from it.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

public final class FileActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final String path;

    public FileActionClickListener(String p_Path, int p_Code) {
        super();
        action = p_Code;
        path = p_Path;
    }

    @Override
    public final void onClick(DialogInterface p_Dialog, int p_ID) {
        switch (action) {
            case 0: {
                try {
                    final String pathLocal = path;
                    final AppInstance app = AppGlobals.mainActivity;
                    final String p_Uri = Settings.storageUri;
                    final File programFolder = AppMode.getProgramFolder();
                    // The URI route is tried only when the folder cannot be written and a storage
                    // URI is set; otherwise nothing is deleted. Errors there are logged as SD013,
                    // apart from the outer Acc1128.
                    if (programFolder.canWrite())
                        AppMode.deleteFile(programFolder, pathLocal);
                    else if (!p_Uri.equals("")) {
                        try {
                            final DocumentFile localFile = AppMode.findDocumentFile(app, programFolder,
                                    p_Uri, pathLocal, true);
                            if (localFile != null)
                                localFile.delete();
                        } catch (Exception ex) {
                            ArbGlobal.addError("SD013", ex);
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1128", ex);
                }
                break;
            }
            default: {
                final String pathLocal = path;
                try {
                    File m_Src = new File(AppMode.getProgramFolder(), pathLocal);
                    // Drops the last two characters and appends "_NO" plus the separator. For
                    // example, "ABCD" becomes "AB_NO/". A path shorter than two characters throws,
                    // and the error is logged as Acc1063.
                    final String newPath = pathLocal.substring(0, pathLocal.length() - 2) + "_NO" + File.separator;
                    ArbGlobal.addMes(newPath);
                    AppMode.renameFile(m_Src, new File(AppMode.getProgramFolder(), newPath));

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1063", ex);
                }
                break;
            }
        }
    }
}
