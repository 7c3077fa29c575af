// Stand-in for the maker's framework class com.dalvevex.arbdatabase.ArbDbSdcard (no arb.mhm twin):
// the local image store, one PNG file per GUID in the Images folder of the program folder.
package com.dalvevex.arbdatabase;

import acc.db.accapp.AppMode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ArbDbSdcard {

    /** The stored image, or null when there is none. */
    public static Bitmap loadImageSystem(String guid) {
        File file = imageFile(guid);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void saveImageSystem(Bitmap bitmap, String guid) throws IOException {
        File file = imageFile(guid);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    public static void deleteImage(String guid) {
        imageFile(guid).delete();
    }

    private static File imageFile(String guid) {
        return new File(new File(AppMode.getProgramFolder(), "Images"), guid + ".png");
    }
}
