/*
 * Checks under Robolectric that WXEntryActivity is declared exported in the manifest of
 * zallalin.com, and that it is finishing once set up.
 */
package zallalin.com.wxapi;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void declaredExportedAndFinishesOnceStarted() throws Exception {
        // getActivityInfo throws NameNotFoundException for an activity the manifest does not
        // declare, so the test fails before either assertion.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new android.content.ComponentName("zallalin.com", WXEntryActivity.class.getName()), PackageManager.GET_META_DATA);
        assertTrue(info.exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
