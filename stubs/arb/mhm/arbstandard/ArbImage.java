// Stand-in for the maker's framework class arb.mhm.arbstandard.ArbImage: reading a picked image and
// scaling it.
package arb.mhm.arbstandard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ArbImage {

    /** The image the picker returned in data, or null when it gave none or it cannot be read. */
    public static Bitmap getBitmapSdcard(Activity activity, Intent data) throws Exception {
        if (data == null || data.getData() == null) return null;
        InputStream in = activity.getContentResolver().openInputStream(data.getData());
        if (in == null) return null;
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, float width, float height) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), true);
    }
}
