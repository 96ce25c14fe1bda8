/*
 * Checks DBManager's class and medicine queries, that queries and a failing sync leave no database
 * open, AppConfig's URL building and FileHelper's image-file test. Each test first runs startMain,
 * which installs the app's databases and images on the fresh app folder. Its background tasks are
 * left waiting, so no sync changes the data. Queries use whichever database AppConfig holds as
 * current, so tests that read data set MED or CMED first.
 */
package tw.org.calravik.med.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDebug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.org.calravik.med.AppTestSupport;
import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.entity.MedClassData;
import tw.org.calravik.med.data.entity.MedData;
import tw.org.calravik.med.util.helper.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest extends AppTestSupport {

	@Before
	public void installData() {
		startMain();
	}

	private static String ids(List<MedData> items) {
		List<String> ids = new ArrayList<String>();
		for (MedData item : items) {
			ids.add(item.getMedID());
		}
		return ids.toString();
	}

	@Test
	public void classQueriesReadBothLevels() throws Exception {
		AppConfig.setCurrentDBType(AppConfig.MED_TYPE);
		MedClassData level1 = DBManager.queryClass("CL1", "C02");
		assertEquals("範例維生素類", level1.getChName());
		MedClassData level2 = DBManager.queryClass("CL2", "C0102");
		assertEquals("CL2", level2.getClassLevel());
		assertEquals("Sample Topical Subclass", level2.getEnName());
		assertEquals("範例外用類", level2.getChName());
		// C0101 is a level-2 ID, so asking for it at level 1 returns null instead of a match from
		// the other level.
		assertNull(DBManager.queryClass("CL1", "C0101"));
		// C01 has two level-2 classes under it and C02 none; a class with no children counts 0
		// rather than failing.
		assertEquals(2, DBManager.queryClassLevel2ItemsCount("C01"));
		assertEquals(0, DBManager.queryClassLevel2ItemsCount("C02"));
	}

	@Test
	public void medicineQueriesReadEveryColumnAndMatchCompositions() throws Exception {
		AppConfig.setCurrentDBType(AppConfig.MED_TYPE);
		List<MedData> items = DBManager.queryMedItemsByClass("CL2", "C0101");
		assertEquals("[M001, M002]", ids(items));
		MedData first = items.get(0);
		assertEquals("A001", first.getHpCode());
		assertEquals("範例備註", first.getRemark());
		assertEquals("2026-07-01 08:00:00", first.getUpdateTime());
		assertEquals("SAMPLE-001", first.getLicId());

		AppConfig.setCurrentDBType(AppConfig.CMED_TYPE);
		assertEquals("[甘範草,白樣根,青例葉, 白樣根,紅虛果, 紅虛果]", DBManager.queryMedComposit().toString());
		// Only N003 is expected, although 紅虛果 is also part of the two-herb composition listed
		// above, so the match is against the whole stored value.
		assertEquals("[N003]", ids(DBManager.queryMedItemsByComposit("紅虛果")));
		assertEquals("2026-06-01 08:00:00", DBManager.queryMedMaxUpdateTime());
	}

	@Test
	public void queriesAndSyncCloseTheirDatabase() throws Exception {
		DBManager.queryClassLevel1Items();
		DBManager.queryMedItems("MED_ID");
		// The second record lacks its fields, so the sync stops there.
		JSONArray records = (JSONArray) JSONValue.parse("[{\"ACTION\":\"DEL\",\"MED_ID\":\"M004\"},{\"ACTION\":\"ADD\"}]");
		try {
			DBManager.syncMedItems(records);
			fail();
		} catch (NullPointerException expected) {
		}
		// An empty list of SQLite debug stats means no connection stays open, including the one in
		// use when the exception was thrown.
		assertEquals(0, SQLiteDebug.getDatabaseInfo().dbStats.size());
	}

	@Test
	public void urlsFollowTheServerSettings() {
		String context = RuntimeEnvironment.getApplication().getString(R.string.server_context);
		assertEquals(context + "/drugs/news", AppConfig.getUrl("news"));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("num", "5");
		params.put("path", "res://" + R.string.server_path);
		assertEquals(context + "/drugs/news?num=5&path=drugs", AppConfig.getUrl("news", params));
		assertEquals(context + "/drugs/news", AppConfig.getUrl("news", new LinkedHashMap<String, String>()));
		assertEquals(context + "/drugs/version?path=drugs", AppConfig.getUrl("version", "path", R.string.server_path));
		assertEquals(context + "/mb/images/med_photo/A001.jpg", AppConfig.getImageUrl("A001.jpg"));

		String real = "https://services.medapp.example";
		// Swapping the test server address for the production host must give exactly the built-in
		// constants, which keeps both URL forms in step.
		assertEquals(AppConfig.SYNC_URL, AppConfig.getUrl("sync_service.aspx").replace(context, real));
		assertEquals(AppConfig.IMAGE_URL + "A001.jpg", AppConfig.getImageUrl("A001.jpg").replace(context, real));
	}

	@Test
	public void imageFilesAreKnownByExtension() {
		// The extension check ignores case, so .JPG passes just like .png.
		assertTrue(FileHelper.isImageFile("PHOTO.JPG"));
		assertTrue(FileHelper.isImageFile("no_image.png"));
		assertFalse(FileHelper.isImageFile("support.html"));
	}
}
