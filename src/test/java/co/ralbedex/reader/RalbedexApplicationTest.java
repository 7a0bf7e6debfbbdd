/*
 * Checks what the application's start does with the SD data folders, the configured service URL
 * and the upgrade flag in preferences. Each test reruns onCreate on the application Robolectric
 * built, after clearing preferences or moving the package's recorded update time, to drive the
 * first-start and package-update branches.
 */
package co.ralbedex.reader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.ralbedex.sdk.ConstantsSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RalbedexApplicationTest {

    /**
     * Robolectric builds a fresh application for each test method, so the tests share no
     * preferences or files; the cast fails if the manifest names another application class.
     */
    private final RalbedexApplication application = (RalbedexApplication) RuntimeEnvironment.getApplication();

    private final File sdRoot = Environment.getExternalStorageDirectory();

    @Test
    public void firstInstallAndWipedDataStartWithCleanDataFolders() throws Exception {
        assertTrue(new File(sdRoot, "vsbs_dta/zips").isDirectory());
        assertTrue(new File(sdRoot, "vsbs_dta/comics").isDirectory());
        assertTrue(new File(sdRoot, "vsbs_dta/logs/vb.log").isFile());
        assertEquals("https://android.comicsapp.example:443/comicsapp/app/ws/%1$s/%2$s/%3$s/jsonrpc2",
                ConstantsSDK.urls.JSONRPC_WEBSERVICE_URL);
        // Right after Robolectric's own start the flag is not set.
        assertFalse(RalbedexApplication.isApplicationToBeUpgradedFromPreferences(application));

        // The private data is wiped: comics left on the SD card go, the log stays.
        File staleComic = new File(sdRoot, "vsbs_dta/comics/7/data/manifest");
        // A file inside a comic's data folder, as an earlier install could leave on the SD card.
        staleComic.getParentFile().mkdirs();
        assertTrue(staleComic.createNewFile());
        // With the preferences cleared, the next onCreate sees no earlier start.
        application.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
        application.onCreate();

        // The whole comic folder goes, not just the file, while the comics folder itself remains.
        assertFalse(new File(sdRoot, "vsbs_dta/comics/7").exists());
        assertTrue(new File(sdRoot, "vsbs_dta/comics").isDirectory());
        assertTrue(new File(sdRoot, "vsbs_dta/logs/vb.log").isFile());
    }

    /** A start of the same package sets no upgrade flag; a package updated since, with the same version code, does. */
    @Test
    public void onlyAnUpdatedPackageSetsTheUpgradeFlag() {
        // A second onCreate with unchanged package info counts as neither a first start nor an
        // update.
        application.onCreate();
        assertFalse(RalbedexApplication.isApplicationToBeUpgradedFromPreferences(application));

        // Only the update time moves, 60 s on; the version code stays, so this shows the time
        // comparison alone flags the update.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).lastUpdateTime += 60000;
        application.onCreate();
        assertTrue(RalbedexApplication.isApplicationToBeUpgradedFromPreferences(application));
    }
}
