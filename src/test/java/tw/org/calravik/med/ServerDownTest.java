package tw.org.calravik.med;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.org.calravik.med.module.ap.NavigationDrawerActivity;

/** The server-backed pages with no server listening. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest extends AppTestSupport {

	@Test
	public void newsShowsTheFailureToast() {
		NavigationDrawerActivity page = openPage(4);
		runTasks();
		assertEquals("數據取得失敗!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void versionCheckShowsTheFailureToast() {
		NavigationDrawerActivity page = openPage(5);
		runTasks();
		assertEquals("檢查版本失敗!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
