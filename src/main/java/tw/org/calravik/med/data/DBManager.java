/*
 * Reads and syncs drug records in the local SQLite file chosen by AppConfig.getCurrentDBFilePath.
 * Each public method opens that file by itself, runs one query or a batch of writes, then closes
 * the cursor and the database before returning, so calls share no open handle. Drug rows are
 * mapped by getMedDataItems using fixed column positions, and the same helper serves the list
 * queries and the delete branch of syncMedItems. The class rows of level 1 and level 2 have
 * different layouts, so their readers take the names from different column indexes. syncMedItems
 * applies ADD, UPDATE and DEL records from JSON to the MEDICINE table and removes cached images
 * named after HP_CODE.
 */
package tw.org.calravik.med.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.entity.MedClassData;
import tw.org.calravik.med.data.entity.MedData;

/**
 * 資料存取類別
 * 
 */
public class DBManager {

	/**
	 * 查詢第一層 Class 所有項目
	 * 
	 * @return Class 清單
	 * @throws Exception
	 */
	public static ArrayList<MedClassData> queryClassLevel1Items()
			throws Exception {
		ArrayList<MedClassData> items = new ArrayList<MedClassData>();
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		// openOrCreateDatabase makes an empty file if none exists at the path, so the query that
		// follows then fails on the missing table instead of on the open.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		String sql = "SELECT * FROM CLASS_LEVEL1 ORDER BY CLASS_EN_NAME";
		Cursor c = db.rawQuery(sql, null);
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				// The loop runs getCount times from the first row and calls moveToNext after each
				// one; an empty result leaves the list empty.
				for (int i = 0; i < c.getCount(); i++) {
					MedClassData item = new MedClassData();
					item.setClassID(c.getString(0));
					item.setClassLevel(c.getString(1));
					item.setEnName(c.getString(2));
					item.setChName(c.getString(3));
					item.setUpdateTime(c.getString(4));
					items.add(item);
					c.moveToNext();
				}
			}
		} finally {
			// This closes both handles even if a column read throws, before the exception reaches
			// the caller.
			c.close();
			db.close();
		}
		return items;
	}

	/**
	 * 查詢第二層 Class 所有項目
	 * 
	 * @param clev1_id
	 *            第一層的 class ID
	 * @return Class 清單
	 * @throws Exception
	 */
	public static ArrayList<MedClassData> queryClassLevel2Items(String clev1_id)
			throws Exception {
		ArrayList<MedClassData> items = new ArrayList<MedClassData>();
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		String sql = "SELECT * FROM CLASS_LEVEL2 WHERE CLEV1_ID=?"
				+ " ORDER BY CLASS_EN_NAME";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(clev1_id) });
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					MedClassData item = new MedClassData();
					item.setClassID(c.getString(0));
					item.setClassLevel(c.getString(1));
					// Level-2 rows have an extra column at index 2 that is not read, so the
					// English name, Chinese name and update time sit one position later than in
					// level 1.
					item.setEnName(c.getString(3));
					item.setChName(c.getString(4));
					item.setUpdateTime(c.getString(5));
					items.add(item);
					c.moveToNext();
				}
			}
		} finally {
			c.close();
			db.close();
		}
		return items;
	}

	/**
	 * 查詢第二層 Class 筆數
	 * 
	 * @param clev1_id
	 *            第一層的 class ID
	 * @return 筆數
	 * @throws Exception
	 */
	public static int queryClassLevel2ItemsCount(String clev1_id)
			throws Exception {
		
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		String sql = "SELECT * FROM CLASS_LEVEL2 WHERE CLEV1_ID=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(clev1_id) });
		// Counting is done by loading the full row set and taking the cursor's count, not with SQL
		// COUNT.
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	/**
	 * 取得指定 CLASS 資料
	 * 
	 * @param class_level
	 *            CLASS 階層
	 * @param class_id
	 *            CLASS ID
	 * @return MedClassData 物件
	 * @throws Exception
	 */
	public static MedClassData queryClass(String class_level, String class_id)
			throws Exception {
		MedClassData item = null;
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);

		Cursor c = null;
		try {
			// Only the exact string "CL1" reads level 1; any other level, even an unknown one, is
			// looked up in CLASS_LEVEL2 by CLEV2_ID.
			if (class_level.equals("CL1")) {
				String sql = "SELECT * FROM CLASS_LEVEL1 WHERE CLEV1_ID=?";
				c = db.rawQuery(sql, new String[] { String.valueOf(class_id) });
				if (c.getCount() > 0) {
					c.moveToFirst();
					item = new MedClassData();
					item.setClassID(c.getString(0));
					item.setClassLevel(c.getString(1));
					item.setEnName(c.getString(2));
					item.setChName(c.getString(3));
					item.setUpdateTime(c.getString(4));
				}
			} else {
				String sql = "SELECT * FROM CLASS_LEVEL2 WHERE CLEV2_ID=?";
				c = db.rawQuery(sql, new String[] { String.valueOf(class_id) });
				if (c.getCount() > 0) {
					c.moveToFirst();
					item = new MedClassData();
					item.setClassID(c.getString(0));
					item.setClassLevel(c.getString(1));
					item.setEnName(c.getString(3));
					item.setChName(c.getString(4));
					item.setUpdateTime(c.getString(5));
				}
			}
		} finally {
			// c stays null if class_level is null, because equals then throws before any query
			// runs.
			if (c != null)
				c.close();
			db.close();
		}
		// Returns null when no row matches the ID; when several match, only the first is used.
		return item;
	}

	/**
	 * 查詢所有藥品資料
	 * 
	 * @param orderBy
	 *            排序欄位
	 * @return 藥品清單
	 * @throws Exception
	 */
	public static ArrayList<MedData> queryMedItems(String orderBy)
			throws Exception {
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		// orderBy is joined straight into the SQL text, so it must be a valid column expression
		// for MEDICINE, such as "EN_NAME".
		String sql = "SELECT * FROM MEDICINE ORDER BY " + orderBy;
		Cursor c = db.rawQuery(sql, null);
		ArrayList<MedData> items = getMedDataItems(c);
		c.close();
		db.close();
		return items;
	}

	/**
	 * 查詢成份資料
	 * 
	 * @return 成份清單
	 * @throws Exception
	 */
	public static ArrayList<String> queryMedComposit() throws Exception {
		ArrayList<String> items = new ArrayList<String>();
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		// DISTINCT gives one entry for each composition value, sorted by it; if the column holds
		// NULL, it comes back as a null entry.
		String sql = "SELECT DISTINCT COMPOSIT FROM MEDICINE ORDER BY COMPOSIT";
		Cursor c = db.rawQuery(sql, null);
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					items.add(c.getString(0));
					c.moveToNext();
				}
			}
		} finally {
			c.close();
			db.close();
		}
		return items;
	}

	/**
	 * 查詢指定 CLASS 的藥品清單
	 * 
	 * @param classLevel
	 *            CLASS 階層
	 * @param classID
	 *            CLASS ID
	 * @return 藥品清單
	 * @throws Exception
	 */
	public static ArrayList<MedData> queryMedItemsByClass(String classLevel,
			String classID) throws Exception {
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		String sql = "SELECT * FROM MEDICINE WHERE CLASS_LEVEL=?"
				+ " AND CLASS_ID=? ORDER BY EN_NAME";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(classLevel),
				String.valueOf(classID) });
		ArrayList<MedData> items = getMedDataItems(c);
		c.close();
		db.close();
		return items;
	}

	/**
	 * 查詢指定成份的藥品
	 * 
	 * @param composit
	 *            成份名稱
	 * @return 藥品清單
	 * @throws Exception
	 */
	public static ArrayList<MedData> queryMedItemsByComposit(String composit)
			throws Exception {
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		String sql = "SELECT * FROM MEDICINE WHERE COMPOSIT=?"
				+ " ORDER BY EN_NAME";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(composit) });
		ArrayList<MedData> items = getMedDataItems(c);
		c.close();
		db.close();
		return items;
	}

	/**
	 * 取得 最後更新時間
	 * 
	 * @return 最後更新時間
	 * @throws Exception
	 */
	public static String queryMedMaxUpdateTime() throws Exception {
		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		// On an empty table MAX still yields one row holding NULL, so the method then returns null
		// rather than throwing.
		String sql = "SELECT MAX(UPDATE_TIME) AS MAX_DATE FROM MEDICINE";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String max = c.getString(0);
		c.close();
		db.close();
		return max;
	}

	/**
	 * 同步 藥品資料
	 * 
	 * @param jsonArray
	 *            同步資料
	 * @return 處理筆數
	 * @throws Exception
	 */
	public static int syncMedItems(JSONArray jsonArray) throws Exception {
		int num = 0;

		// 讀取 DB
		String db_file_path = AppConfig.getCurrentDBFilePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(db_file_path,
				null);
		try {
			// No transaction wraps the loop, so records before a failing one stay written when an
			// exception stops the loop.
			for (int i = 0; i < jsonArray.size(); i++) {
				// 1. 取得 JSON 1 筆資料
				JSONObject jsonObj = (JSONObject) JSONValue
						.parse(jsonArray.get(i).toString());

				// Each record is re-serialized and parsed again into a JSONObject; a missing
				// ACTION or field key makes get return null, and equals or toString then throws
				// NullPointerException.
				if (jsonObj.get("ACTION").equals("ADD")) {
					// 2. insert Table
					ContentValues values = new ContentValues();
					values.put("MED_ID", jsonObj.get("MED_ID").toString());
					values.put("CLASS_LEVEL", jsonObj.get("CLASS_LEVEL").toString());
					values.put("CLASS_ID", jsonObj.get("CLASS_ID").toString());
					values.put("EN_NAME", jsonObj.get("EN_NAME").toString());
					values.put("CH_NAME", jsonObj.get("CH_NAME").toString());
					values.put("COMPOSIT", jsonObj.get("COMPOSIT").toString());
					values.put("SYMPTOM", jsonObj.get("SYMPTOM").toString());
					values.put("USAGE", jsonObj.get("USAGE").toString());
					values.put("TABOO", jsonObj.get("TABOO").toString());
					values.put("ATTENTION", jsonObj.get("ATTENTION").toString());
					values.put("INJECTION_NOTICE",
							jsonObj.get("INJECTION_NOTICE").toString());
					values.put("NEGATIVE_REACTION",
							jsonObj.get("NEGATIVE_REACTION").toString());
					values.put("INTERACTION", jsonObj.get("INTERACTION").toString());
					values.put("DOSE_TYPE", jsonObj.get("DOSE_TYPE").toString());
					values.put("HP_CODE", jsonObj.get("HP_CODE").toString());
					values.put("HI_CODE", jsonObj.get("HI_CODE").toString());
					values.put("PREG_LEVEL", jsonObj.get("PREG_LEVEL").toString());
					values.put("MILL_NOTICE", jsonObj.get("MILL_NOTICE").toString());
					values.put("STORE", jsonObj.get("STORE").toString());
					values.put("CONTROL_LEVEL",
							jsonObj.get("CONTROL_LEVEL").toString());
					values.put("PHOTO", jsonObj.get("PHOTO").toString());
					values.put("REMARK", jsonObj.get("REMARK").toString());
					values.put("LIC_ID", jsonObj.get("LIC_ID").toString());
					values.put("UPDATE_TIME", jsonObj.get("UPDATE_TIME").toString());
					// The result of insert is not checked, so num counts each ADD record even if
					// the row was not inserted.
					db.insert("MEDICINE", null, values);
					num++;
					// log
					String text = "[ADD] EN_NAME:" + jsonObj.get("EN_NAME").toString();
					text = text + ", MED_ID="
							+ jsonObj.get("MED_ID").toString();
					Log.e(AppConfig.APP_NAME, text);
				} else if (jsonObj.get("ACTION").equals("UPDATE")) {
					// 2. update Table
					ContentValues values = new ContentValues();
					// MED_ID is not put into the values here; it serves only as the key in the
					// WHERE clause of the update below.
					values.put("CLASS_LEVEL", jsonObj.get("CLASS_LEVEL").toString());
					values.put("CLASS_ID", jsonObj.get("CLASS_ID").toString());
					values.put("EN_NAME", jsonObj.get("EN_NAME").toString());
					values.put("CH_NAME", jsonObj.get("CH_NAME").toString());
					values.put("COMPOSIT", jsonObj.get("COMPOSIT").toString());
					values.put("SYMPTOM", jsonObj.get("SYMPTOM").toString());
					values.put("USAGE", jsonObj.get("USAGE").toString());
					values.put("TABOO", jsonObj.get("TABOO").toString());
					values.put("ATTENTION", jsonObj.get("ATTENTION").toString());
					values.put("INJECTION_NOTICE",
							jsonObj.get("INJECTION_NOTICE").toString());
					values.put("NEGATIVE_REACTION",
							jsonObj.get("NEGATIVE_REACTION").toString());
					values.put("INTERACTION", jsonObj.get("INTERACTION").toString());
					values.put("DOSE_TYPE", jsonObj.get("DOSE_TYPE").toString());
					values.put("HP_CODE", jsonObj.get("HP_CODE").toString());
					values.put("HI_CODE", jsonObj.get("HI_CODE").toString());
					values.put("PREG_LEVEL", jsonObj.get("PREG_LEVEL").toString());
					values.put("MILL_NOTICE", jsonObj.get("MILL_NOTICE").toString());
					values.put("STORE", jsonObj.get("STORE").toString());
					values.put("CONTROL_LEVEL",
							jsonObj.get("CONTROL_LEVEL").toString());
					values.put("PHOTO", jsonObj.get("PHOTO").toString());
					values.put("REMARK", jsonObj.get("REMARK").toString());
					values.put("LIC_ID", jsonObj.get("LIC_ID").toString());
					values.put("UPDATE_TIME", jsonObj.get("UPDATE_TIME").toString());
					db.update("MEDICINE", values, "MED_ID=?",
							new String[] { jsonObj.get("MED_ID").toString() });
					// num grows even when no row has that MED_ID, since the number of affected
					// rows is not checked.
					num++;
					// log
					String text = "[UPDATE] EN_NAME:" + jsonObj.get("EN_NAME").toString();
					text = text + ", MED_ID="
							+ jsonObj.get("MED_ID").toString();
					Log.e(AppConfig.APP_NAME, text);
					// 3. delete Image
					String imgName = jsonObj.get("HP_CODE").toString() + ".jpg";
					String path = AppConfig.IMAGE_PATH + imgName;
					File img = new File(path);
					if (img.exists()) {
						img.delete();
					}
					text = "[UPDATE] Delete Image:" + imgName;
					Log.e(AppConfig.APP_NAME, text);
				}

				// This is a separate if instead of else-if, but an ACTION string can equal only
				// one value, so at most one branch runs for each record.
				if (jsonObj.get("ACTION").equals("DEL")) {
					// 2. delete Table
					String sql = "SELECT * FROM MEDICINE WHERE MED_ID=?";
					Cursor c = db.rawQuery(sql,
							new String[] { jsonObj.get("MED_ID").toString() });
					// A DEL for a MED_ID not present is skipped and not counted in num.
					if (c.getCount() > 0) {
						// The cursor is reused to read the full row, so that the image name comes
						// from the stored HP_CODE before the row is deleted.
						ArrayList<MedData> items = getMedDataItems(c);
						MedData item = items.get(0);
						// delete Image
						String imgName = item.getHpCode() + ".jpg";
						String path = AppConfig.IMAGE_PATH + imgName;
						File img = new File(path);
						// delete on a file that does not exist just returns false, so no exists
						// check is needed here.
						img.delete();
						// delete DB
						db.delete("MEDICINE", "MED_ID=?",
								new String[] { jsonObj.get("MED_ID").toString() });
						num++;
						// log
						String text = "[DELETE] MED_ID=" + jsonObj.get("MED_ID").toString();
						text = text + ", HP_CODE=" + item.getHpCode();
						Log.e(AppConfig.APP_NAME, text);
						text = "[DELETE] Delete Image:" + imgName;
						Log.e(AppConfig.APP_NAME, text);
					}
					// Closed in both cases, found or not; if an exception is thrown before this
					// line, the cursor is left open.
					c.close();
				}
			}
		} finally {
			db.close();
		}

		// Counts handled records: every ADD and UPDATE, and each DEL that found its row.
		return num;
	}

	/**
	 * 取得DB MedData 清單
	 * 
	 * @param c
	 *            DB Cursor
	 * @return MedData 清單
	 */
	private static ArrayList<MedData> getMedDataItems(Cursor c) {
		// The caller keeps ownership of the cursor and must close it; this method only moves
		// through it from the first row.
		ArrayList<MedData> items = new ArrayList<MedData>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				MedData item = new MedData();
				// The indexes assume MEDICINE's column order, with UPDATE_TIME at 22 and LIC_ID at
				// 23; a change to the table layout must be matched here.
				item.setMedID(c.getString(0));
				item.setClassLevel(c.getString(1));
				item.setClassID(c.getString(2));
				item.setEnName(c.getString(3));
				item.setChName(c.getString(4));
				item.setComposit(c.getString(5));
				item.setSymptom(c.getString(6));
				item.setUsage(c.getString(7));
				item.setTaboo(c.getString(8));
				item.setAttention(c.getString(9));
				item.setInjectionNotice(c.getString(10));
				item.setNegativeReaction(c.getString(11));
				item.setInteraction(c.getString(12));
				item.setDoseType(c.getString(13));
				item.setHpCode(c.getString(14));
				item.setHiCode(c.getString(15));
				item.setPregLevel(c.getString(16));
				item.setMillNotice(c.getString(17));
				item.setStore(c.getString(18));
				item.setControlLevel(c.getString(19));
				item.setPhoto(c.getString(20));
				item.setRemark(c.getString(21));
				item.setUpdateTime(c.getString(22));
				item.setLicId(c.getString(23));
				items.add(item);
				c.moveToNext();
			}
		}
		return items;
	}
}
