/*
 * The main screen, whose six buttons each open one list page in NavigationDrawerActivity through
 * showPage. On create, if either bundled SQLite database or the image folder is absent, initAPP
 * copies what is missing from assets, stores LAST_SYNC_DATE and then checks for updates; otherwise
 * the check runs at once. The check (LoadUpdateTask) sends LAST_SYNC_DATE to the sync service and
 * keeps a non-empty JSON array reply in syncJsonArray. If the user confirms, syncDB applies it and
 * stores the last row's LOG_UPDATE_TIME as the new date. While the screen is resumed, LoadAdTask
 * fetches posts and a self-reposting handler callback shows a random one every 15 seconds.
 */
package tw.org.calravik.med.module.ap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.PostData;
import tw.org.calravik.med.module.bm.BmListFragment;
import tw.org.calravik.med.module.cmed.CmedListFragment;
import tw.org.calravik.med.module.emed.ClassListFragment;
import tw.org.calravik.med.module.emed.NameListFragment;
import tw.org.calravik.med.module.others.ContactFragment;
import tw.org.calravik.med.module.others.NewsListFragment;
import tw.org.calravik.med.module.others.SupportFragment;
import tw.org.calravik.med.util.helper.FileHelper;
import tw.org.calravik.med.util.network.HttpConnector;
import tw.org.calravik.med.util.network.JSONConnector;

/**
 * 
 * Main frame
 *
 */
public class MainActivity extends BaseActivity {

	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	/**
	 * Rows from the latest update check, set in LoadUpdateTask.onPostExecute and read by syncDB;
	 * syncDB takes its last element, so it relies on this holding a non-empty reply.
	 */
	private JSONArray syncJsonArray;
	/**
	 * Holds only the most recently shown dialog; dismissProgressDialog closes that one and clears
	 * the field.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog syncConfirmAlert;
	/**
	 * Set true when a check returns rows and set false only after a successful sync.
	 */
	private boolean needSync;
	/**
	 * Filled on LoadAdTask's background thread and read on the UI thread by the rotation callback.
	 */
	private ArrayList<PostData> postList;
	private ImageView postImageView;
	/**
	 * The fetch started in the latest onResume, so onPause can cancel it.
	 */
	private LoadAdTask adTask;
	/**
	 * Created on the main thread, so the posted ad callback runs on the UI thread.
	 */
	private Handler adHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		btn1 = (Button)findViewById(R.id.button1);
		btn2 = (Button)findViewById(R.id.button2);
		btn3 = (Button)findViewById(R.id.button3);
		btn4 = (Button)findViewById(R.id.button4);
		btn5 = (Button)findViewById(R.id.button5);
		btn6 = (Button)findViewById(R.id.button6);
		setButtonClickListener();		
		
		// If any of the three items is missing, initAPP runs; it copies only the missing ones and
		// leaves the others as they are.
		File db_file1 = new File("/data/data/tw.org.calravik.med/databases/CHGH_MED_APP_DB13.sqlite");
		File db_file2 = new File("/data/data/tw.org.calravik.med/databases/CHGH_CMED_APP_DB1.sqlite");
		File image_folder = new File("/data/data/tw.org.calravik.med/image/");
		if(!db_file1.exists() || !db_file2.exists() || !image_folder.exists()) {
			initAPP();
		} else {
			checkStatus();
		}
		
		// Both are ready before onResume starts LoadAdTask, which fills and reads them.
		postList = new ArrayList<PostData>();
		// init ad image view
		postImageView = (ImageView)findViewById(R.id.post_image);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new task on every resume, since an AsyncTask can execute only once.
		adTask = new LoadAdTask();
		adTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The ads change only while this screen shows; onResume starts them again.
		adTask.cancel(false);
		// The null token removes every pending callback, including the rotation runnable that
		// keeps reposting itself.
		adHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 使用說明頁，與 showPage 的頁面一樣在 NavigationDrawerActivity 中開啟
		if (item.getItemId() == R.id.action_support) {
			Intent intent = new Intent(this, NavigationDrawerActivity.class);
			intent.putExtra("fragment", new SupportFragment());
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 設定畫面上按鈕功能
	 */
	private void setButtonClickListener()
	{
		// Button n opens page n - 1, so btn1 maps to showPage(0) and btn6 to showPage(5).
		btn1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				showPage(0);
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				showPage(1);
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				showPage(2);
			}
		});
		
		btn4.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				showPage(3);
			}
		});
		
		btn5.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				showPage(4);
			}
		});
		btn6.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				showPage(5);
			}
		});
	}
	
	
	private void checkStatus() 
	{
		// Without a network, checkNetwork has already shown an alert and no update check starts.
		if(checkNetwork()) 
		{
			new LoadUpdateTask(this).execute();
		}
	}
	
	/**
	 * 初始化APP資料 (將asset 下之資料庫copy到 data/data/tw.org.calravik.med/databases 下)
	 * 若db file提升版本，會copy最新的資料庫，並且填入需有的資料欄位。
	 */
	private void initAPP() 
	{
		showProgressDialog("請稍後...");
		
		// An exception in any step is logged and skips the steps after it, including
		// LAST_SYNC_DATE and checkStatus, while finally still closes the dialog.
		try {
		    File db_dir = new File("/data/data/tw.org.calravik.med/databases/");
		    if(!db_dir.exists()) db_dir.mkdir();
		    
		    File db_file = new File("/data/data/tw.org.calravik.med/databases/CHGH_MED_APP_DB13.sqlite");
		    if(!db_file.exists()) {
		    	final String db_file_path = "/data/data/tw.org.calravik.med/databases/CHGH_MED_APP_DB13.sqlite";
			    InputStream is = this.getBaseContext().getAssets().open("CHGH_MED_APP_DB13.sqlite");
			    OutputStream os = new FileOutputStream(db_file_path);
			    byte[] buffer = new byte[1024];
			    int length;
			    // Copies in 1024-byte chunks until read returns -1; a 2500-byte file is written as
			    // 1024, 1024 and 452 bytes.
			    while ((length = is.read(buffer)) > 0) {
			        os.write(buffer,0,length);
			    }
			    os.flush();
			    os.close();
			    is.close();
		    }
		    
		    File db_file2 = new File("/data/data/tw.org.calravik.med/databases/CHGH_CMED_APP_DB1.sqlite");
		    if(!db_file2.exists()) {
		    	final String db_file_path = "/data/data/tw.org.calravik.med/databases/CHGH_CMED_APP_DB1.sqlite";
			    InputStream is = this.getBaseContext().getAssets().open("CHGH_CMED_APP_DB1.sqlite");
			    OutputStream os = new FileOutputStream(db_file_path);
			    byte[] buffer = new byte[1024];
			    int length;
			    while ((length = is.read(buffer)) > 0) {
			        os.write(buffer,0,length);
			    }
			    os.flush();
			    os.close();
			    is.close();
		    }
		    
		    File image_dir = new File("/data/data/tw.org.calravik.med/image/");
		    // Images are copied only when the folder itself is absent; an existing but empty
		    // folder gets nothing.
		    if(!image_dir.exists()) {
		    	image_dir.mkdir();
		    	
		    	AssetManager assetManager = getAssets();
		    	String files[] = assetManager.list("");
		    	
		    	for (String file_name: files) {
		    		// Only the files at the top of assets; a host may also list nested ones ("images/…").
		    		if(FileHelper.isImageFile(file_name) && file_name.indexOf('/') < 0) {
		    			String targetPath = "/data/data/tw.org.calravik.med/image/" + file_name;
		    			FileHelper.copyAssetsFile(getBaseContext(), file_name, targetPath);
		    		}
		    	}
		    }
		    
		    // 若為剛開始使用，則將sharepreference資料更新 (for db同步用的)
		    SharedPreferences pref = getSharedPreferences("medapp_pref", MODE_PRIVATE);
		    SharedPreferences.Editor editor = pref.edit();
		    // The starting date comes from the copied database, and LoadUpdateTask later sends
		    // this same key as the date parameter.
		    String lastSyncDate = DBManager.queryMedMaxUpdateTime();
		    editor.putString("LAST_SYNC_DATE", lastSyncDate);
		    editor.apply();
		    
		    // Reached only after every copy step succeeded, so a failed init makes no update
		    // check.
		    checkStatus();

		} catch(Exception e) {
			Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
		} finally{
			dismissProgressDialog();
		}
	}
	
	/**
	 * 
	 *同步資料庫
	 */
	private void syncDB() 
	{
		showProgressDialog("資料更新中...");
		
		// The sync runs off the UI thread, so the progress dialog shows while it runs.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... args) {
				try {
					// sync db (the MED database, whichever one the last page used)
					AppConfig.setCurrentDBType(AppConfig.MED_TYPE);
					DBManager.syncMedItems(syncJsonArray);
					
					// update shared preference (last_sync_date)
					JSONObject item = (JSONObject) JSONValue.parse(syncJsonArray.get(syncJsonArray.size() - 1).toString());
					
					// The new date comes from the last array element, so the reply's order decides
					// which time is kept; the array is non-empty here because the confirm dialog
					// appears only for size > 0.
					SharedPreferences pref = getSharedPreferences("medapp_pref", MODE_PRIVATE);
				    SharedPreferences.Editor editor = pref.edit();
				    editor.putString("LAST_SYNC_DATE", item.get("LOG_UPDATE_TIME").toString());
				    editor.apply();
				    
				    needSync = false;
				    // On failure LAST_SYNC_DATE stays unchanged, so the next check asks for the
				    // same rows again.
				    return true;
					
				} catch (Exception e) {
					Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean synced) {
				// A screen left or rotated meanwhile took its dialog with it.
				if(isDestroyed()) {
					return;
				}
				dismissProgressDialog();
				Toast.makeText(MainActivity.this, synced ? "資料更新完成" : "資料更新失敗", Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
	
	/**
	 * 
	 * @param id
	 */
	public void showPage(int id) 
	{
		// Ids 0 to 5 each pick a fragment; any other id leaves it null and nothing starts.
		Intent intent = new Intent(this, NavigationDrawerActivity.class);
		BaseFragment fragment = null;
		switch(id) {
		case 0:
			fragment = new NameListFragment();
			break;
		case 1:
			fragment = new ClassListFragment();
			break;
		case 2:
			fragment = new CmedListFragment();
			break;
		case 3:
			fragment = new BmListFragment();
			break;
		case 4:
			fragment = new NewsListFragment();
			break;
		case 5:
			fragment = new ContactFragment();
			break;
		}
		
		if(fragment != null) {
			// Passed as an intent extra, so BaseFragment has to be serializable or parcelable for
			// this overload to compile.
			intent.putExtra("fragment", fragment);
			intent.putExtra("menu_index", id);
			startActivity(intent);
		}
	}
	

	
	/**
	 * 檢查網路狀態
	 * @return
	 */
	private boolean checkNetwork() {
		// Returns false after showing an alert whose only button dismisses it; the caller decides
		// what to skip.
		if(!HttpConnector.isNetworkAvailable(this)) 
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("沒有網路連線");
    		builder.setMessage("請檢查您旳網路設定");
    		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) 
    			{
    				dialog.dismiss();
    			}
    		});
    		
    		AlertDialog alert = builder.create();
    		alert.show();
    		
    		return false;
    	}
		
		return true;
	}
	
	/**
	 * 顯示進度對話框
	 * @param message
	 */
	private void showProgressDialog(String message) {
		// A new dialog on each call, replacing the field's reference.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	/**
	 * 移除進度對話框
	 */
	private void dismissProgressDialog() {
		// Calling this with no dialog, or one already hidden, does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Cancel does nothing, so syncJsonArray and needSync stay as they are until the next check
	 * replaces them.
	 */
	private void showSyncConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("資料更新通知");
		builder.setMessage("您是否要現在進行更新?");
		builder.setCancelable(true);
		builder.setPositiveButton("更新",
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	MainActivity.this.syncDB();
		        }
		    });
		builder.setNegativeButton("取消",
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            
		        }
		    });
		
		syncConfirmAlert = builder.create();
		syncConfirmAlert.show();
	}
	
	
	/**
	 * private class to check if there is new data to sync
	 *
	 */
	private class LoadUpdateTask extends AsyncTask<String, Void, String>
	{
		private String lastSyncDate;
		private Activity context;
		
		public LoadUpdateTask(Activity context) {
			this.context = context;
		}
		
		@Override
	    protected void onPreExecute() 
		{
			// query db max updatetime from shared preference file
			SharedPreferences pref = getSharedPreferences("medapp_pref", MODE_PRIVATE);
			// Null when initAPP never stored a date, and that null goes into the request map
			// unchanged.
			lastSyncDate = pref.getString("LAST_SYNC_DATE", null);
			
	    }
		
		@Override
		protected String doInBackground(String... args) 
		{
			String response = null;
			
			try {
				// prepare params
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("date", lastSyncDate);
				
				// create connector
		    	HttpConnector connector = new HttpConnector();
		    	
		    	// 執行sync
		    	String url = AppConfig.getUrl("sync_service.aspx");
		    	connector.connect(url);
		    	// Any exception leaves response null, so onPostExecute shows nothing at all.
		    	response = connector.doRequest(map);
		    	
			} catch(Exception e) {
				Log.e("MEDAPP", "[EXCEPTION]:" + e.getLocalizedMessage());
			}
			
			return response;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String response) 
		{
			// A screen left or rotated meanwhile asks nothing; a recreated one checks again.
			if(response != null && !isDestroyed()) {
				Object obj = JSONValue.parse(response);   
				// A reply starting with ERROR, or any that is no JSON array, is a failure.
				if(response.startsWith("ERROR") || !(obj instanceof JSONArray)) {
					Toast.makeText(MainActivity.this, "資料更新發生連線錯誤", Toast.LENGTH_SHORT).show();
				} else {
					syncJsonArray = (JSONArray) obj;
					
					//取得json物件筆數
					int size = syncJsonArray.size();
					// An empty array means nothing newer than the stored date, so no dialog
					// appears.
					if(size > 0) {
						needSync = true;
						showSyncConfirmDialog();
					}
				}
			}
			
		}

	}
	
	/**
	 * Loads one image URL on a background thread and sets the result on the given view.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String url = urls[0];
	        Bitmap bitmap = null;
	        try {
	            // Any failure, including a stream that decodes to nothing, leaves the bitmap null.
	            InputStream in = new URL(url).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	        // Runs on the UI thread, so touching the view here is allowed.
	        bmImage.setImageBitmap(result);
	    }
	}
	
	private class LoadAdTask extends AsyncTask<String, Void, Boolean>
	{

		@Override
		protected void onPreExecute() 
		{
			
		}
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			try {
				// prepare params
				Map<String,String> paramMap = new HashMap<String,String>();
				// AppConfig.POST_FETCH_COUNT sets how many posts the service is asked for.
				paramMap.put("num", AppConfig.POST_FETCH_COUNT);
				
				// create connector
		    	JSONConnector connector = new JSONConnector();
		    	
		    	// 取得廣告資料
		    	JSONObject resp = connector.doRequest(AppConfig.getUrl("post/random"), paramMap);
		    	
		    	// String.valueOf makes a numeric 10 and the text "10" both match OK_CODE.
		    	String statusCode = String.valueOf(resp.get("status"));
		    	if(AppConfig.OK_CODE.equals(statusCode)) {
		    		// The list is cleared only on an OK status, so a failed fetch keeps the
		    		// earlier posts on show.
		    		postList.clear();
		    		JSONArray array = (JSONArray)resp.get("data");
		    		for(int i = 0, len = array.size(); i < len; i++) {
		    			JSONObject post = (JSONObject)array.get(i);
		    			PostData postData = new PostData();
		    			postData.setIcon(String.valueOf(post.get("icon")));
		    			postData.setUrl(String.valueOf(post.get("url")));
		    			postList.add(postData);
		    		}
		    	}
		    	
			} catch(Exception e) {
				Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
			}
			
			// Returns true even after an exception; onPostExecute decides from whether postList
			// holds anything.
			return true;
		}
		
		/**
		 * After load ads data
		 */
		@Override
		protected void onPostExecute(final Boolean flag) {
			// With no posts, no rotation starts and the image view keeps whatever it showed.
			if(!postList.isEmpty()) {
				// A delay of 0 shows the first post at once; the runnable then schedules its own
				// next run.
				adHandler.postDelayed(new Runnable() {
					@Override
				    public void run() {
						DownloadImageTask task = new DownloadImageTask(postImageView);
						// Math.random() is in [0, 1), so with 4 posts 0.99 * 4 = 3.96 truncates to
						// index 3 and never reaches 4; the same post can come up twice in a row.
						final PostData data = postList.get((int)(Math.random() * postList.size()));
						task.execute(AppConfig.getImageUrl(data.getIcon()));
						
					    // Add on click event
					    postImageView.setOnClickListener(new View.OnClickListener() {
						    
							@Override
							public void onClick(View v) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl()));
								startActivity(browserIntent);
							}
						});
						
				        // Here this is the Runnable itself, so it repeats every 15000 ms until
				        // onPause removes it.
				        adHandler.postDelayed(this, 15000);
				    }
				}, 0);
				
			}
		}
		
	}
}
