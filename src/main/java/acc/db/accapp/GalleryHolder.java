package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import java.util.ArrayList;

/**
 * A strip of pictures on a screen: gallery (inside host) gets one image per bitmap once they are
 * loaded (TaskRunnable 10); isLoading stays true until then.
 */
public class GalleryHolder {
    public final View host;
    public final ViewGroup gallery;
    public Bitmap[] bitmaps;
    public volatile boolean isLoading;

    public GalleryHolder(View host, ViewGroup gallery) {
        this.host = host;
        this.gallery = gallery;
    }

    /**
     * The pictures of the Gallery rows of refGuid, in their order, from the Base64 data of their
     * Images rows. A picture that cannot be read is left null.
     */
    public void loadBitmaps(ArbDbSQL db, String refGuid) {
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        ArbDbCursor cursor = db.rawQuery(" select i.Data from Gallery g join Images i on i.GUID = g.ImageGUID "
                + " where g.RefGUID = ? and g.IsView = 1 order by g.Number ", refGuid);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Bitmap bitmap = null;
                try {
                    byte[] data = Base64.decode(cursor.getStr("Data"), Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IllegalArgumentException e) {
                    // Not Base64: no picture for this row.
                }
                list.add(bitmap);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        bitmaps = list.toArray(new Bitmap[0]);
    }
}
