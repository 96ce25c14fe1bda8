/*
 * Builds a three-row contact page (phone extensions, a satisfaction survey link, the installed
 * version) and checks the installed version against the server's each time the view is created.
 * onCreateView fills items from a fixed table and shows them through a SimpleAdapter that marks
 * the survey row. A tap on the survey row opens the survey in a browser. getVersionName supplies
 * currVersion, which loadingTask later parses and compares with the server's version; when the
 * installed one is lower, a dialog offers the store listing. Up navigation returns to
 * MainActivity, clearing the activities above it.
 */
package tw.org.calravik.med.module.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.MainActivity;
import tw.org.calravik.med.util.network.JSONConnector;

public class ContactFragment extends BaseFragment
{
	/**
	 * Positions of the phone and survey rows in dataArray below, as the adapter and click handler
	 * read them.
	 */
	public static final int CELL_PHONE_INDEX = 0 ;
	public static final int GOOGLE_DOC_INDEX = 1 ;
	 
	/**
	 * Installed version name, set in onCreateView before loadingTask starts, because onPostExecute
	 * parses it as a number.
	 */
	private String currVersion ;
	
	/**
	 * One map per row with "title" and "content" keys, matching the adapter's from array.
	 */
	private ArrayList<Map<String, ?>> items ;
	ListView listView = null;
	private String phone ;
	private String email ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_contact, container, false) ;	
		
		parentActivity.setTitle(R.string.title_contact) ;
		
		phone = "(02)5550-0100 院內分機 1000，1001" ;
		email = "support@mail.example" ;
		
		currVersion = getVersionName() ;
		
		// Row order must match CELL_PHONE_INDEX and GOOGLE_DOC_INDEX. The survey row has empty
		// content and the version row shows currVersion.
		String[][] dataArray = {
				{ "院內分機號碼", phone},
				{ "滿意度問卷", ""},
				{ "版本訊息", currVersion}
		};
		
		items = new ArrayList<Map<String, ?>>();
	
		int len = dataArray.length ;
		
		for(int i = 0 ; i < len ; i++)
		{
			HashMap<String, String> data = new HashMap<String, String>() ;
			
			data.put("title", dataArray[i][0]);
			data.put("content", dataArray[i][1]);
			
			items.add(data);			
		}
		
		listView = (ListView)view.findViewById(R.id.listview);
	
		// Maps "title" to text1 and "content" to text2 in item_contact. That layout must also hold
		// imageView1 for getView below.
		SimpleAdapter adapter = new SimpleAdapter(parentActivity, items, R.layout.item_contact, 
				new String[] {"title", "content"}, 
				new int[] {android.R.id.text1, android.R.id.text2})
		{
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) 
		    {
		    	 // Rows can come back recycled through convertView, so visibility is set in both
		    	 // branches. Setting it only for the survey row could leave the indicator showing
		    	 // on a reused row.
		    	 View view = super.getView(position, convertView, parent);
		    	 
		    	 // Only the survey row shows the link indicator
		    	 if(position == GOOGLE_DOC_INDEX)
		    	 {
		    		 view.findViewById(R.id.imageView1).setVisibility(View.VISIBLE) ;
		    	 }
		    	 else
		    	 {
		    		 view.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE) ;
		    	 }
		    	 
		    	 return view;
		    }
		};
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	        {	 
	        	// Only the survey row reacts to a tap. Clicks on the other rows do nothing.
	        	switch(position)
	        	{
	        	case GOOGLE_DOC_INDEX:
	        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/satisfaction-survey"));
	        		
	        		startActivity(browserIntent) ;
	        		
	        		break ;
	        	}
	        }
	    });		
		
		// The version check starts every time the view is created.
		new loadingTask(parentActivity).execute() ;
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) 
	{
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity in the
	 * task comes forward and the activities above it are removed. The hosting activity then
	 * finishes. Other items return false so other handlers can take them.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	        	Intent upIntent = new Intent(parentActivity, MainActivity.class);
		        
	        	upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
		        startActivity(upIntent);	        
		        parentActivity.finish();
	            
	            return true;

	        default:
	            return false;
	    }
	}
	
	/**
	 * Reads the versionName of this app's own package. Any exception keeps the fallback text.
	 */
	public String getVersionName()
	{
		String versionName="UNKNOWN VERSION";
		try 
		{
			PackageManager manager = parentActivity.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(parentActivity.getPackageName(), 0);
		    versionName = info.versionName;
		} 
		catch (Exception e) 
		{
		    //do nothing
		}
		
		return versionName  ;
	}
	
	// Asks the server for the newest version and offers an update when this one is older
	private class loadingTask extends AsyncTask<String, Void, Boolean> 
	{
		private ProgressDialog dialog;
		/**
		 * Latest version reported by the server. It stays empty unless the status is OK.
		 */
		private String nowVersion = "" ;
		
		/**
		 * Carries the outcome to onPostExecute, since doInBackground returns true in every case.
		 */
		private boolean dataLoaded = true ;
		
		public loadingTask(Activity context)
		{
			this.dialog = new ProgressDialog(context);
		}
		
		/**
		 * Runs on the UI thread before doInBackground, so the spinner is showing for the whole
		 * request.
		 */
		protected void onPreExecute()
		{
			dialog.setMessage("檢查版本中...");
		    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    dialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... args) 
		{
			try 
			{ 
				Map<String, String> paramMap = new HashMap<String, String>();
				
				// The "version" endpoint is asked with device=ANDROID.
				paramMap.put("device", "ANDROID") ;
				
				JSONConnector connector = new JSONConnector() ;
				JSONObject resp = connector.doRequest(AppConfig.getUrl("version"), paramMap);
	
				// String.valueOf turns a missing status into "null". That fails the OK_CODE check
				// instead of throwing.
				String statusCode = String.valueOf(resp.get("status")) ;
				
				if(AppConfig.OK_CODE.equals(statusCode))
				{
					// Expects data to be an object holding a string "version". Any other shape
					// throws, and the catch below marks the check as failed.
					JSONObject data = (JSONObject) resp.get("data") ;
					
					nowVersion = (String) data.get("version");
					
					dataLoaded = true ;
				}
				else
				{
					dataLoaded = false ;
				}
			}
			catch (Exception e)
			{
				dataLoaded = false ;
				Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage()) ;
			}
		
			return true ;
		}
		
		protected void onPostExecute(final Boolean success) 
		{
			// The page was left or rotated while checking; a recreated page checks again.
			if (getActivity() == null)
			{
				return ;
			}
			
			if (dialog.isShowing()) 
		    {
		        dialog.dismiss();
		    }

			if(!dataLoaded)
			{
				Toast.makeText(parentActivity, "檢查版本失敗!" , Toast.LENGTH_SHORT).show();
				return ;
			}

			// Both names are compared as decimal numbers. For example, installed "1.2" and server
			// "1.3" give 1.2 < 1.3, so the update dialog appears, while an equal or higher
			// installed number shows the up-to-date toast.
			double current_version  = Double.parseDouble(currVersion) ;
			double now_version = Double.parseDouble(nowVersion) ;			
			
			if(current_version >= now_version)
			{
				Toast.makeText(parentActivity, "目前為最新版本" , Toast.LENGTH_SHORT).show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
				
				builder.setTitle("版本更新?");
                builder.setMessage(String.format("當前最新版本為 %s，是否更新?", nowVersion));
			   
                builder.setPositiveButton("更新", new DialogInterface.OnClickListener() 
                {
                	public void onClick(DialogInterface dialog, int which) 
                	{ 
                		// Opens this package's store listing through ACTION_VIEW.
                		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tw.org.calravik.med&hl=zh_TW"));
                		                		
                		startActivity(browserIntent) ;
                	} }); 
                
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{ 
					public void onClick(DialogInterface dialog, int which) 
				    { 
				    	// Closes the dialog without any other action.
				    	dialog.dismiss();
				    } 
		        });
			    
			    builder.show() ;
			}
		}	
	}
}
