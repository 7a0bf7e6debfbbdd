/*
 * Starts the local store server once for the class, then launches TestJsonRpcActivity and waits
 * one round for its background work. The test passes only when nothing was logged under the tag
 * test and the activity left its cache file in its private files.
 */
package co.ralbedex.reader;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class TestJsonRpcActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StoreServer.start();
	}

	/** top_selections through the cache DAO (its result must hold "rows"), then the ObjectCacher round trip. */
	@Test
	public void runsTopSelectionsAndTheCacherRoundTrip() throws Exception {
		TestJsonRpcActivity activity = Robolectric.buildActivity(TestJsonRpcActivity.class).setup().get();
		// One round covers tasks queued by the activity's start and whatever their results post to
		// the main thread.
		Waits.settle(1);

		// The logged entries go into the failure message, so a failing run shows what went wrong.
		assertTrue("no error or bad response was logged: " + ShadowLog.getLogsForTag("test"), ShadowLog.getLogsForTag("test").isEmpty());
		assertTrue(activity.getFileStreamPath("comic.cser").exists());
	}
}
