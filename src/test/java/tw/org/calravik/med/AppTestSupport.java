package tw.org.calravik.med;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.module.ap.MainActivity;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;

/**
 * Each test starts on a fresh app folder, created as the OS does at install and removed after.
 * Background tasks wait in an executor until the test runs them.
 */
public abstract class AppTestSupport {

	protected static final File APP_DIR = new File("/data/data/tw.org.calravik.med");

	protected PausedExecutorService executor;

	/** The page that openNext started last. */
	protected ActivityController<NavigationDrawerActivity> pageController;

	@Before
	public void createAppDir() {
		deleteAll(APP_DIR);
		APP_DIR.mkdirs();
		// A fresh process: no page has chosen a database yet.
		AppConfig.setCurrentDBType(AppConfig.MED_TYPE);
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void removeAppDir() {
		executor.shutdownNow();
		deleteAll(APP_DIR);
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** Runs the waiting background tasks, then what they hand back to the main thread. */
	protected void runTasks() {
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the page that the activity asked for last, as the system would. */
	protected NavigationDrawerActivity openNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		pageController = Robolectric.buildActivity(NavigationDrawerActivity.class, intent).setup();
		return pageController.get();
	}

	/** Rotates the page that openNext started last: the system recreates it from its saved state. */
	protected NavigationDrawerActivity rotate() {
		return pageController.recreate().get();
	}

	/** Opens page 0-5 from a fresh start, through its button. */
	protected NavigationDrawerActivity openPage(int index) {
		MainActivity main = startMain();
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
		main.findViewById(buttons[index]).performClick();
		return openNext(main);
	}
}
