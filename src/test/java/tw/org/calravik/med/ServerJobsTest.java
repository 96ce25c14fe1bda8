/*
 * Drives the app's server jobs end to end against a separate server process started once for the
 * class. The jobs covered are the first-start data sync and its prompts, the rotating ad, photo
 * download, news and the version check. The main looper and the paused executor from
 * AppTestSupport are run by hand, so each step of a job can be checked between rounds. Tests that
 * must not see the sync prompt first call install, which lets the first start's foreground work
 * happen but discards its background tasks.
 */
package tw.org.calravik.med;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.MedData;
import tw.org.calravik.med.data.entity.NwsData;
import tw.org.calravik.med.module.ap.MainActivity;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;

/** The jobs that talk to the server, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends AppTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is private mode, and the name is the one AppConfig uses, so values written here
		// are what the app reads at its next start.
		return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFERENCE_NAME, 0);
	}

	/** A first start whose background tasks are dropped: the app is installed, no more. */
	private void install() {
		startMain();
		// Tasks queued by that start are dropped and a fresh paused executor is installed, so the
		// next startMain is the first whose tasks can run.
		executor.shutdownNow();
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	private static String latestDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown, which lets the assertNotEquals checks
		// pass in that case.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	private static MedData medicine(String medId) throws Exception {
		// DBManager reads whichever database is current, so the standard one is chosen first; the
		// linear scan returns null when the ID is absent.
		AppConfig.setCurrentDBType(AppConfig.MED_TYPE);
		for (MedData item : DBManager.queryMedItems("MED_ID")) {
			if (item.getMedID().equals(medId)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void firstStartAsksAndSyncAppliesTheNewerRecords() throws Exception {
		startMain();
		// The photo already exists before any task runs, so installing it is part of startMain's
		// own work.
		assertTrue(new File(AppConfig.IMAGE_PATH + "A001.jpg").exists());
		runTasks();

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("資料更新通知", latestDialogTitle());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click handler's work is posted to the main looper; idling it lets the progress
		// dialog appear before the sync tasks run.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		runTasks();

		assertFalse(progress.isShowing());
		assertEquals("資料更新完成", ShadowToast.getTextOfLatestToast());
		// M001's record and its photo A001.jpg both disappear; DBManagerTest shows that record
		// carrying code A001. M003 is renamed, M005 is added with its licence ID, and M002 must
		// read as shown.
		assertNull(medicine("M001"));
		assertFalse(new File(AppConfig.IMAGE_PATH + "A001.jpg").exists());
		assertEquals("Mockogel Forte", medicine("M003").getEnName());
		assertEquals("SAMPLE-005", medicine("M005").getLicId());
		assertEquals("Placebin 10mg", medicine("M002").getEnName());
		assertEquals("2026-08-03 09:00:00", prefs().getString("LAST_SYNC_DATE", null));
	}

	@Test
	public void syncAfterTheChineseMedicinePagesStillUpdatesMed() throws Exception {
		install();
		// This acts as if the last page shown had used the Chinese-medicine database; the sync
		// must still write to the standard one.
		AppConfig.setCurrentDBType(AppConfig.CMED_TYPE);
		startMain();
		runTasks();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runTasks();
		assertNull(medicine("M001"));
	}

	@Test
	public void startWithNothingNewerAsksNothing() {
		install();
		// This stored time is the one the full sync saves in the first test, so the server has
		// nothing newer to offer.
		prefs().edit().putString("LAST_SYNC_DATE", "2026-08-03 09:00:00").commit();
		startMain();
		runTasks();
		assertNotEquals("資料更新通知", latestDialogTitle());
	}

	@Test
	public void syncDateThatIsNoTimeGetsTheErrorToast() {
		install();
		prefs().edit().putString("LAST_SYNC_DATE", "yesterday").commit();
		startMain();
		runTasks();
		assertEquals("資料更新發生連線錯誤", ShadowToast.getTextOfLatestToast());
		assertNotEquals("資料更新通知", latestDialogTitle());
	}

	@Test
	public void noNetworkGivesTheNoNetworkDialog() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the dialog appears during startMain itself, before any task
		// runs.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		startMain();
		assertEquals("沒有網路連線", latestDialogTitle());
	}

	@Test
	public void adShowsAPostIconAndOpensItsUrl() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		runTasks();
		runTasks();

		ImageView ad = (ImageView) main.findViewById(R.id.post_image);
		int width = ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth();
		ad.performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The test ties the icon's width to its post number: a width of 230 gives (230 - 200) / 10
		// + 1 = 4, so the tap must open post4.
		int post = (width - 200) / 10 + 1;
		assertEquals("https://ads.example/post" + post, browser.getDataString());

		// The ad changes every 15 s while the screen shows, and only then.
		controller.pause();
		// Sixteen seconds pass while paused, more than one period, yet no task is queued; after
		// resume and one round, exactly one more task waits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(0, executor.runAll());
		controller.resume();
		runTasks();
		assertEquals(1, executor.runAll());
	}

	@Test
	public void missingPhotoIsDownloadedAndShown() {
		NavigationDrawerActivity names = openPage(0);
		((ListView) names.findViewById(R.id.listview)).performItemClick(null, 2, 2);
		NavigationDrawerActivity detail = openNext(names);

		// This round runs the download for the missing A002.jpg; the field row at position 1 must
		// then show the 150-pixel-wide bitmap.
		runTasks();

		assertTrue(new File(AppConfig.IMAGE_PATH + "A002.jpg").length() > 0);
		ListView fields = (ListView) detail.findViewById(R.id.expand_listview);
		ImageView photo = (ImageView) fields.getAdapter().getView(1, null, fields).findViewById(R.id.imageView);
		assertEquals(150, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void newsListsTheNewestFiveAndOpensOne() {
		NavigationDrawerActivity page = openPage(4);
		runTasks();

		ListView list = (ListView) page.findViewById(R.id.listview);
		// Exactly five items come back, newest first, and tapping row 1 opens that item's link
		// with a view intent.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("2026-12-10", ((NwsData) list.getAdapter().getItem(0)).getDate());
		assertEquals("範例新知：九月", ((NwsData) list.getAdapter().getItem(4)).getTitle());
		list.performItemClick(null, 1, 1);
		assertEquals("https://news.example/news/1125", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void newerServerVersionOffersTheStorePage() {
		NavigationDrawerActivity page = openPage(5);
		runTasks();

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新?", latestDialogTitle());
		// Accepting the offer must open AppConfig.PLAY_URL; the page also lists three rows, and
		// the second one opens the survey form.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppConfig.PLAY_URL, shadowOf(page).getNextStartedActivity().getDataString());

		ListView rows = (ListView) page.findViewById(R.id.listview);
		assertEquals(3, rows.getAdapter().getCount());
		rows.performItemClick(null, 1, 1);
		assertEquals("https://forms.example/satisfaction-survey", shadowOf(page).getNextStartedActivity().getDataString());
	}
}
