package acc.db.accapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameLoads() {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals("Accounting", c.getString(R.string.app_name));
    }
}
