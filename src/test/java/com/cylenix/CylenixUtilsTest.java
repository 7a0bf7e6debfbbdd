/*
 * Exercises com.cylenix helpers as the store app uses them: ObjectCacher and InternalFileManager
 * keeping files until deleted, FragmentsController popping the back stack inside a StoreActivity,
 * and the order in which ViewUtils.getAllChildren lists a view tree.
 */
package com.cylenix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.ralbedex.reader.StoreActivity;

import com.cylenix.cache.ObjectCacher;
import com.cylenix.fragments.FragmentsController;
import com.cylenix.io.InternalFileManager;
import com.cylenix.view.ViewUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CylenixUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The store loads its lists again for each test's application. */
    @Before
    public void newStore() {
        // The field is static, so without this reset a list loaded in one test's activity would
        // carry into the next.
        StoreActivity.inMemoryComicsDatabase = null;
    }

    @Test
    public void cachedObjectsAndFilesAreKeptUntilDeleted() throws Exception {
        ObjectCacher<ArrayList<String>> cacher = new ObjectCacher<ArrayList<String>>(context);
        ArrayList<String> list = new ArrayList<String>();
        list.add("comic");
        cacher.cacheObject(list, "list.cser");
        // loadObject reads back a list equal to the one cached.
        assertEquals(list, cacher.loadObject("list.cser"));
        ObjectCacher.cleanCache(context, "list.cser");
        // Cleaning twice checks that cleanCache ignores an already missing file, unlike
        // InternalFileManager.delete below.
        ObjectCacher.cleanCache(context, "list.cser");
        assertFalse(new InternalFileManager(context).existsFile("list.cser"));

        // The local databases read a missing file as an empty list and ignore a missing delete.
        InternalFileManager files = new InternalFileManager(context);
        files.createFile("db.db", "[1]".getBytes());
        assertEquals("[1]", files.readFile("db.db"));
        files.delete("db.db");
        try {
            files.readFile("db.db");
            fail();
        } catch (FileNotFoundException expected) {
        }
        // Deleting a missing file throws FileNotFoundException too, so callers that delete without
        // checking must catch it.
        try {
            files.delete("db.db");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void removingATagPopsTheBackStackToBeforeIt() {
        // As recreated from a saved state, the store commits no home of its own.
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup(new android.os.Bundle()).get();
        FragmentsController controller = activity.getFragmentsController();
        FragmentManager fragmentManager = activity.getFragmentManager();
        controller.commitFragment(new Fragment(), "home");
        controller.commitFragment(new Fragment(), "issue");
        controller.commitFragment(new Fragment(), "preview");
        // Runs the pending transactions on the main looper so the back stack is complete before
        // anything is removed.
        shadowOf(activity.getMainLooper()).idle();

        // Removing "issue" pops it and everything above it, "preview" included, leaving only
        // "home"; the unknown tag on the next line changes nothing.
        controller.removeFragmentFromBackStack("issue");
        controller.removeFragmentFromBackStack("not_shown");
        Fragment errorPage = new Fragment();
        // A fresh fragment under the reused tag "issue", committed with arguments, lands on top of
        // "home".
        controller.commitFragment(errorPage, "issue", new android.os.Bundle());
        shadowOf(activity.getMainLooper()).idle();

        // Two entries: "home" and the new "issue"; the old "issue" and "preview" are gone.
        assertEquals(2, fragmentManager.getBackStackEntryCount());
        assertEquals("home", fragmentManager.getBackStackEntryAt(0).getName());
        // Identity, not equality: the tag must find the new instance.
        assertTrue(errorPage == fragmentManager.findFragmentByTag("issue"));
        assertNull(fragmentManager.findFragmentByTag("preview"));
    }

    @Test
    public void allChildrenHoldEachViewOnceWithItsGroupsFirst() {
        LinearLayout page = new LinearLayout(context);
        LinearLayout balloons = new LinearLayout(context);
        View background = new View(context);
        View first = new View(context);
        View second = new View(context);
        page.addView(background);
        page.addView(balloons);
        balloons.addView(first);
        balloons.addView(second);

        // Pre-order: the root itself first, then each child followed by its own descendants, so
        // balloons comes before first and second, and each view appears once.
        assertEquals(Arrays.asList(page, background, balloons, first, second), ViewUtils.getAllChildren(page));
    }
}
