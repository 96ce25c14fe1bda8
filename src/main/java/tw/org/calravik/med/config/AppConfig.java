/*
 * Builds server and image URLs, and picks which local SQLite file is in use, from constants plus
 * three strings read from Android resources. load must run first: it stores the Resources and the
 * server context, path and image path that every getUrl overload and getImageUrl join with "/".
 * The getUrl overloads that take parameters also resolve resource IDs through the stored
 * Resources. currentDBType is shared mutable state: setCurrentDBType changes it and
 * getCurrentDBFilePath reads it, so every later database open follows the last selection.
 */
package tw.org.calravik.med.config;

import android.content.Context;
import android.content.res.Resources;

import java.util.Map;

import tw.org.calravik.med.R;

/**
 * AppConfig 應用程式相關資訊
 * 
 */
public class AppConfig {

	/** App 名稱 */
	public final static String APP_NAME = "MEDAPP";

	/** MED DB */
	public static final int MED_TYPE = 0;

	/** CMED DB */
	public final static int CMED_TYPE = 1;
	
	/** Preference 名稱 */
	public final static String PREFERENCE_NAME = "medapp_pref";

	/** App Play Store URL */
	public static final String PLAY_URL = "https://play.google.com/store/apps/details?id=tw.org.calravik.med&hl=zh_TW";
	
	/** JSON Key:status */
	public final static String STATUS_KEY = "status";
	
	/** JSON Key:data */
	public final static String DATA_KEY = "data";
	
	/** OK_CODE */
	public final static String OK_CODE = "10";

	/** ERROR_CODE OR EXCEPTION */
	public final static String ERROR_CODE = "20";

	/** UPDATE_VERSION_API */
	public final static String UPDATE_VERSION_API = "version/update";

	/** FIND_VERSION_API */
	public final static String FIND_VERSION_API = "version";

	/** POST_RANDOM_API */
	public final static String POST_RANDOM_API = "post/random";
	
	/** POST_FETCH_COUNT */
	public final static String POST_FETCH_COUNT = "3";

	/** NWS_FETCH_COUNT */
	public final static String NWS_FETCH_COUNT = "5";

	/** FIND_NEWS_API */
	public final static String FIND_NEWS_API = "news";

	/** 中心 URL */
	public static final String CHGH_URL = "https://sub.medapp.example/";

	/** 本地端DB 路徑 */
	public static final String DB_PATH = "/data/data/tw.org.calravik.med/databases/";

	/** MED DB 名稱 */
	public static final String DB_MED_NAME = "CHGH_MED_APP_DB13.sqlite";

	/** CMED DB 名稱 */
	public static final String DB_CMED_NAME = "CHGH_CMED_APP_DB1.sqlite";

	/** 本地端 image 路徑 */
	public static final String IMAGE_PATH = "/data/data/tw.org.calravik.med/image/";

	/** 圖片 URL */
	public static final String IMAGE_URL = "https://services.medapp.example/mb/images/med_photo/";
	
	/** Login URL */
	public static final String LOGIN_URL = "https://services.medapp.example/webapp_2/commonws.asmx/LoginVarify";
	
	/** 同步資料 URL */
	public static final String SYNC_URL = "https://services.medapp.example/drugs/sync_service.aspx";

	/** 當前使用的 DB */
	public static int currentDBType = MED_TYPE;

	/**
	 * Base of every URL built here, read from a string resource in load; it stays null until load
	 * has run.
	 */
	private static String serverContext;

	private static String serverPath;

	private static String imagePath;
	
	/**
	 * Kept by load so that the getUrl overloads can resolve resource IDs later, after the Context
	 * is gone.
	 */
	private static Resources rs;
	
	/**
	 * Must run before any getUrl or getImageUrl call, or those calls join null into the URL or
	 * fail on the null Resources.
	 */
	public static void load(Context ctx) {
		rs = ctx.getResources();
		serverContext = rs.getString(R.string.server_context);
		serverPath = rs.getString(R.string.server_path);
		imagePath = rs.getString(R.string.image_path);
	}
	
	public static String getServerPath() {
		return serverPath;
	}

	public static String getServerContext() {
		return serverContext;
	}

	/**
	 * Joins the three parts with "/", so a context "a", path "b" and api "news" give "a/b/news";
	 * slashes already at the ends of a part are not removed.
	 */
	public static String getUrl(String api) {
		return serverContext + "/" + serverPath + "/" + api;
	}
	
	/**
	 * Query pairs are joined with "&" in the map's iteration order and are not encoded; with an
	 * empty map the plain path is returned with no "?".
	 */
	public static String getUrl(String api, Map<String, String> param) {
		String path = getUrl(api);
		StringBuilder args = new StringBuilder();
		for (Map.Entry<String, String> entry : param.entrySet()) {		
			if (args.length() != 0) {
				args.append("&");
			}
			String value = entry.getValue();
			// "res://<id>" 代表字串資源 ID
			if (value.toLowerCase().matches("res://.*")) {
				// The match ignores case, but the ID after the prefix is parsed as a decimal int,
				// so a value that is not a number throws NumberFormatException.
				value = rs.getString(Integer.parseInt(value.substring("res://".length())));
			}
			args.append(entry.getKey()).append("=").append(value);
		}
		return path + (args.length() != 0 ? "?" + args.toString() : "");
	}
	
	/**
	 * Always appends "?", so the result holds exactly one query pair whose value comes from the
	 * given string resource.
	 */
	public static String getUrl(String api, String key, int valueRes) {
		String value = rs.getString(valueRes);
		return getUrl(api) + "?" + key + "=" + value;
	}

	/**
	 * 取得圖檔網址
	 * 
	 * @param imgName 檔名
	 * @return 圖檔網址
	 */
	public static String getImageUrl(String imgName) {
		// Built from the same server context as getUrl, but with the image path from resources in
		// place of the server path.
		return serverContext + "/" + imagePath + "/" + imgName;
	}
	
	/**
	 * 設定目前要使用的DB
	 * 
	 * @param pDBType DB 類型
	 */
	public static void setCurrentDBType(int pDBType) {
		currentDBType = pDBType;

	}

	/**
	 * 取得目前使用的 DB 路徑
	 * 
	 * @return DB 路徑
	 */
	public static String getCurrentDBFilePath() {
		// Any type other than CMED_TYPE, including values that are not one of the two constants,
		// falls back to the MED database file.
		return currentDBType == CMED_TYPE ? DB_PATH + DB_CMED_NAME : DB_PATH
				+ DB_MED_NAME;
	}

	
}
