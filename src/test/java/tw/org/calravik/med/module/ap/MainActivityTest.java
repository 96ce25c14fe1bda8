package tw.org.calravik.med.module.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.calravik.med.AppTestSupport;
import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.module.bm.BmListFragment;
import tw.org.calravik.med.module.cmed.CmedListFragment;
import tw.org.calravik.med.module.emed.ClassListFragment;
import tw.org.calravik.med.module.emed.NameListFragment;
import tw.org.calravik.med.module.others.ContactFragment;
import tw.org.calravik.med.module.others.NewsListFragment;
import tw.org.calravik.med.module.others.SupportFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	private static final Class<?>[] PAGES = { NameListFragment.class, ClassListFragment.class,
			CmedListFragment.class, BmListFragment.class, NewsListFragment.class, ContactFragment.class };

	private SharedPreferences prefs(MainActivity main) {
		return main.getSharedPreferences(AppConfig.PREFERENCE_NAME, 0);
	}

	@Test
	public void firstStartCopiesDatabasesAndImagesAndSeedsSyncDate() {
		MainActivity main = startMain();

		assertTrue(new File(AppConfig.DB_PATH + AppConfig.DB_MED_NAME).exists());
		assertTrue(new File(AppConfig.DB_PATH + AppConfig.DB_CMED_NAME).exists());
		assertTrue(new File(AppConfig.IMAGE_PATH + "A001.jpg").exists());
		assertTrue(new File(AppConfig.IMAGE_PATH + "no_image.png").exists());
		assertFalse(new File(AppConfig.IMAGE_PATH + "support.html").exists());
		assertEquals("2026-07-15 10:00:00", prefs(main).getString("LAST_SYNC_DATE", null));
	}

	@Test
	public void laterStartOnlyChecks() {
		prefs(startMain()).edit().putString("LAST_SYNC_DATE", "2026-08-01 00:00:00").commit();
		new File(AppConfig.IMAGE_PATH + "A001.jpg").delete();

		MainActivity main = startMain();

		assertEquals("2026-08-01 00:00:00", prefs(main).getString("LAST_SYNC_DATE", null));
		assertFalse(new File(AppConfig.IMAGE_PATH + "A001.jpg").exists());
	}

	@Test
	public void sixButtonsOpenTheSixPages() {
		for (int i = 0; i < PAGES.length; i++) {
			NavigationDrawerActivity page = openPage(i);
			assertSame(PAGES[i], page.mainFragment.getClass());
			assertTrue(page.mainFragment.isAdded());
			assertEquals(i, page.menuIndex);
		}
	}

	/** The drawer slides only as frames are drawn: let the slide end, as a frame would. */
	private void toggleDrawer(NavigationDrawerActivity page) {
		shadowOf(page).clickMenuItem(R.id.action_list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		page.drawerLayout.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawerRowsOpenPagesAndUpFinishes() {
		NavigationDrawerActivity page = openPage(0);
		toggleDrawer(page);
		assertTrue(page.drawerLayout.isDrawerOpen(page.drawerList));
		toggleDrawer(page);
		assertFalse(page.drawerLayout.isDrawerOpen(page.drawerList));

		for (int i = 0; i < PAGES.length; i++) {
			View row = page.drawerList.getAdapter().getView(i, null, page.drawerList);
			row.findViewById(R.id.menu_btn).performClick();
			Intent intent = shadowOf(page).getNextStartedActivity();
			assertSame(PAGES[i], intent.getSerializableExtra("fragment").getClass());
			assertEquals(i, intent.getIntExtra("menu_index", -1));
		}

		shadowOf(page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());
	}

	@Test
	public void mainMenuOpensSupportPage() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_support);
		NavigationDrawerActivity page = openNext(main);

		assertTrue(page.mainFragment instanceof SupportFragment);
		WebView web = (WebView) page.findViewById(R.id.support_webview);
		assertEquals("file:///android_asset/support.html", shadowOf(web).getLastLoadedUrl());
		page.getAssets().open("support.html").close();
	}
}
