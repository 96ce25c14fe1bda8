/*
 * Fetches a list of news entries from the server and shows each one's title and date, and a tapped
 * entry opens its page in a browser. onCreateView binds an empty items list to CustomAdapter and
 * starts loadingTask. The task builds NwsData entries off the UI thread and then swaps them into
 * items and notifies the adapter. items is shared by the adapter, the click handler and the task,
 * and the shown code changes it only on the UI thread. Up navigation returns to MainActivity.
 */
package tw.org.calravik.med.module.others;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.entity.NwsData;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.MainActivity;
import tw.org.calravik.med.util.network.JSONConnector;

public class NewsListFragment extends BaseFragment
{
	/**
	 * Backing list for CustomAdapter and the click handler, so a ListView position indexes
	 * straight into it.
	 */
	private ArrayList<NwsData> items ;
	ListView listView = null;
	private CustomAdapter adapter ;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_news_list, container, false) ;	
		
		parentActivity.setTitle(R.string.title_knowledge) ;
		
		items = new ArrayList<NwsData>();	
	
		listView = (ListView)view.findViewById(R.id.listview);
		
		// The adapter starts with zero rows, and rows appear once loadingTask finishes.
		adapter = new CustomAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	        {	 
	        	// The page address is the fixed news base address followed by the entry's href. A
	        	// missing href arrives as the text "null" because the task used String.valueOf.
	        	NwsData data = items.get(position) ; 

		        Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
		        		Uri.parse(String.format("%s%s", "https://news.example/", data.getHref()) ));
		        
		        startActivity(browserIntent) ;
	        }
	    });	
	
		new loadingTask(parentActivity).execute() ;
			
		return view ;
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) 
	{
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Same home handling as the other pages: bring MainActivity forward with CLEAR_TOP and finish
	 * the host.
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
	
	private class loadingTask extends AsyncTask<String, Void, Boolean> 
	{
		private ProgressDialog dialog;
		private boolean dataLoaded = true ;
		// Filled off the UI thread, then handed to the list in onPostExecute.
		private ArrayList<NwsData> loadedItems = new ArrayList<NwsData>();
		
		public loadingTask(Activity context)
		{
			this.dialog = new ProgressDialog(context);
		}
		
		protected void onPreExecute()
		{
			dialog.setMessage("下載數據中...");
		    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    dialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... args) 
		{	
			try 
			{ 
				Map<String, String> paramMap = new HashMap<String, String>();
				
				// Asks the "news" endpoint for AppConfig.NWS_FETCH_COUNT entries.
				paramMap.put("num", AppConfig.NWS_FETCH_COUNT) ;
				
				JSONConnector connector = new JSONConnector() ;
				
				JSONObject resp = connector.doRequest(AppConfig.getUrl("news"), paramMap);

				String statusCode = String.valueOf(resp.get("status")) ;
				
				if(AppConfig.OK_CODE.equals(statusCode))
				{
					// Expects data to be an array of objects. A different type throws, and the
					// catch marks the load as failed.
					JSONArray array = (JSONArray)resp.get("data") ;
					
					int len = array.size() ;
					
					
					for(int i = 0 ; i < len ; i++)
					{
						JSONObject data = (JSONObject)array.get(i) ;
						
						NwsData nwsData = new NwsData() ;
						
						// The server's "content" field becomes the row title and "date" becomes
						// the subtitle. Each field goes through String.valueOf, so a missing field
						// shows as "null" instead of failing.
						nwsData.setTitle(String.valueOf(data.get("content"))) ;
						nwsData.setDate(String.valueOf(data.get("date"))) ;
						nwsData.setHref(String.valueOf(data.get("href"))) ;
						
						loadedItems.add(nwsData) ;
					}
					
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
		
			// The result is carried by dataLoaded, not by this value.
			return true ;
		}
		
		protected void onPostExecute(final Boolean success) 
		{
			// The page was left or rotated while loading; a recreated page starts its own load.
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
				Toast.makeText(getActivity(), "數據取得失敗!" , Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Refills items and redraws the list. Only an OK_CODE status gets here, so a failed
				// request keeps the entries already shown.
				getActivity().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						// Clearing before adding replaces the old entries instead of appending to
						// them, so a repeated load does not duplicate rows.
						items.clear();
						items.addAll(loadedItems);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}	
	}
	
	private class CustomAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = null;

			ViewHolder holder = null;
			// Inflates item_news only when no recycled row is given. It stores the two TextViews
			// in a ViewHolder tag so that reused rows skip findViewById.
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) 
			{
				view = mInflater.inflate(R.layout.item_news, null);
				holder = new ViewHolder();
				
				holder.title = (TextView) view.findViewById(R.id.title_textview);
				holder.subTitle = (TextView) view.findViewById(R.id.subtitle_textview);	

				view.setTag(holder);
			} 
			else 
			{
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			NwsData data = items.get(position);
	
			holder.title.setText(data.getTitle());
			holder.subTitle.setText(data.getDate());
				
			return view;
		}
	}
	
	/**
	 * Caches one row's title and date views for reuse.
	 */
	private class ViewHolder 
	{
		TextView title;
		TextView subTitle;
	}
}
