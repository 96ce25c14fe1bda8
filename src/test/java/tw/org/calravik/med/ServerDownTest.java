/*
 * Each page that needs the server is run here and must report its failure by toast while showing
 * or starting nothing else. The last test instead answers every request with an HTML page and
 * status 200. The sync must then reject a reply that arrives but is not a JSON array.
 */
package tw.org.calravik.med;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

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
	public void rotationWhileLoadingLeavesTheOldTaskUnanswered() {
		openPage(4);
		rotate();
		// Tasks from before and after each rotation run together here; the count of 2 at the end,
		// over two pages, allows just one toast per page.
		runTasks();
		assertEquals("數據取得失敗!", ShadowToast.getTextOfLatestToast());

		NavigationDrawerActivity names = openPage(0);
		((ListView) names.findViewById(R.id.listview)).performItemClick(null, 2, 2);
		openNext(names);
		rotate();
		runTasks();
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void versionCheckShowsTheFailureToast() {
		NavigationDrawerActivity page = openPage(5);
		runTasks();
		assertEquals("檢查版本失敗!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void syncReplyThatIsNoJsonArrayGivesTheErrorToast() throws Exception {
		// Port 18765 is the one the test settings point the app at; stop(0) in finally frees it
		// even when startMain throws.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html>Server Error</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		try {
			startMain();
			runTasks();
		} finally {
			server.stop(0);
		}
		assertEquals("資料更新發生連線錯誤", ShadowToast.getTextOfLatestToast());
	}
}
