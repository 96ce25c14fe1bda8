/*
 * Shows the full record of one medicine as an expandable list. onCreateView reads the MedData
 * passed in the intent, looks up its class, and calls setupListData. That method fills two
 * parallel lists: groupData holds section titles and childData holds one value per section, at the
 * same index. It also loads the photo from a local file, and if that fails it shows a placeholder
 * and starts loadingTask to download the photo. When the download succeeds, loadingTask rebuilds
 * the adapter so the photo appears. The list always starts with the photo group at index 0.
 */
package tw.org.calravik.med.module.emed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.MedClassData;
import tw.org.calravik.med.data.entity.MedData;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;
import tw.org.calravik.med.util.helper.FileHelper;

/**
 * Fragment that renders one medicine's details, plus buttons that link to a licence page and to
 * other medicines of the same class. It reads parentActivity from BaseFragment.
 */
public class MedContentFragment extends BaseFragment {

    // Expandable ListView
    private ExpandableListView expandListView;
    /**
     * Rebuilt when a downloaded image arrives, so it must stay reachable from loadingTask.
     */
    private ExpandableAdapter adapter;
    /**
     * groupData and childData are parallel: entry i of groupData is the section title and entry i
     * of childData is the single value shown under it. Entries are only ever added to both lists
     * together.
     */
    private ArrayList<HashMap<String, String>> groupData;
    private ArrayList<HashMap<String, String>> childData;
    
    /**
     * Photo drawn in group 0. setupListData sets it on the main thread, the download thread may
     * replace it, and the adapter reads it when drawing rows.
     */
    private Bitmap medBitmap; 

    private InputStream imgInputStream;
    
    /**
     * Record taken from the "fragment_data" extra; every field shown on the page comes from it.
     */
    private MedData medData;
    /**
     * Class of the medicine from DBManager. If the lookup throws, this stays null and the
     * same-class button passes that null on.
     */
    private MedClassData classData;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// The layout is inflated unattached (false), because the fragment framework adds the
    	// returned view to the container itself.
    	ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_med_content, container, false);
    	
    	// Sets the current database type in AppConfig before the class lookup below runs.
    	AppConfig.setCurrentDBType(AppConfig.MED_TYPE);

        final Intent intent = parentActivity.getIntent();
		
		medData = (MedData)intent.getSerializableExtra("fragment_data");
		
		// A failed class lookup is only logged, so the page still opens with the medicine details.
		try{
			classData = DBManager.queryClass(medData.getClassLevel(), medData.getClassID());
		} catch(Exception e) {
			
			Log.e("MEDAPP", "[MedContentFragment EXCEPTION]:" + e.getMessage());
		}
		
		// set up the listData
		setupListData();
		
		// Set Title 
		parentActivity.setTitle(medData.getEnName());
        
		// set up ExpandableListView
		expandListView = (ExpandableListView)rootView.findViewById(R.id.expand_listview);
        // setupListData must already have filled groupData and childData, because the adapter
        // reads both lists directly.
        adapter = new ExpandableAdapter();
        expandListView.setAdapter(adapter);
        // Opens group 0 (the photo) and group 1 (the first text section that is not blank).
        expandListView.expandGroup(0);
        expandListView.expandGroup(1);
    	
        // Set up imit search button
        Button imitBtn = (Button)rootView.findViewById(R.id.imit_btn);
        Button sameClsBtn = (Button)rootView.findViewById(R.id.same_cls_btn);
        
        // The licence button is shown only when the record has a licence id that is not blank.
        // Otherwise it is removed from the layout with GONE.
        if(isNotBlank(medData.getLicId())) {
        	imitBtn.setOnClickListener(new View.OnClickListener() {
        	
				public void onClick(View v) {
				
					// Opens the licence page in a browser, with the licence id put into the query
					// string by String.format.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.fda.gov.tw/MLMS/H0001D3.aspx?LicId=%s", medData.getLicId())));
            		startActivity(browserIntent);	
				}
        	});
        	
        	imitBtn.setVisibility(View.VISIBLE);
        } else {
        	
        	imitBtn.setVisibility(View.GONE);
        } 
        
        // The same-class button always works, even when classData is null.
        sameClsBtn.setOnClickListener(new View.OnClickListener() {
        
			public void onClick(View v) {
			
				// Opens a new drawer activity that lists every medicine in classData. The extras
				// tell it to show a MedListFragment of type CLASS on the MED database, keep the
				// current menu index, and clear the back stack.
				Intent intent = new Intent(parentActivity, NavigationDrawerActivity.class);
				MedListFragment fragment = new MedListFragment();
				intent.putExtra("fragment", fragment);
				intent.putExtra("menu_index", parentActivity.menuIndex);
				intent.putExtra("data_type", "CLASS");
				intent.putExtra("db_type", "MED");
				intent.putExtra("fragment_data", classData);
				intent.putExtra("clear_top", "YES");
				
				startActivity(intent);
			}
        });  
        
        return rootView;
    }
    
    @Override 
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
    
    	// Only the Up (home) item is handled here. For any other item this returns false, so other
    	// handlers still get the event.
    	boolean handled = false;
    
    	switch (item.getItemId()) {

			case android.R.id.home: {
        
				// app icon in action bar clicked; close this screen
				Intent data = new Intent();
				// Returns RESULT_OK with an empty intent to the caller, then closes the screen.
				parentActivity.setResult(Activity.RESULT_OK, data);
				parentActivity.finish();
				handled = true;
				
				break;
        	}
       
        	default:
        	
            	break;
    	}
    	
    	return handled;
    }    

    /**
     * Treats null, "" and whitespace-only text such as "  " as blank, so empty database fields get
     * no section.
     */
    private boolean isBlank(String str) {

        return (str == null || "".equals(str.trim()));
    }
    
    private boolean isNotBlank(String str) {
    
    	return !isBlank(str);
    }
    
    /**
     * Builds the sections in a fixed order. The photo comes first, then each text field that is
     * not blank, paired with its title. Afterwards it loads the photo and may start the download.
     */
    private void setupListData() {

        // New lists are created on each call, so calling again replaces the old sections instead
        // of adding duplicates.
        groupData = new ArrayList<HashMap<String, String>>();
        childData = new ArrayList<HashMap<String, String>>();

        // Groups
    	// PHOTO
    	HashMap<String, String> photo_map = new HashMap<String, String>();
    	// The photo group is always added, even if the record has no hpCode.
    	photo_map.put("title", "\u85e5\u7269\u5716\u7247");

        groupData.add(photo_map);
        
        // HPCODE of the photo
        HashMap<String, String> photoCode_map = new HashMap<String, String>();
        // The photo's child holds the hpCode so the two lists stay the same length. The adapter
        // draws medBitmap for this row and never shows this text.
        photoCode_map.put("title", medData.getHpCode());

        childData.add(photoCode_map);
    	
    	// EN NAME
    	String en_name = medData.getEnName();
    	// Each block below follows the same pattern: skip a blank field, otherwise add a title to
    	// groupData and the value to childData. For example, if the English name is blank, the
    	// Chinese name becomes group 1.
    	if(isNotBlank(en_name)) {
    	
    		HashMap<String, String> enName_map = new HashMap<String, String>();
    		enName_map.put("title", "\u85e5\u54c1\u540d");

    		groupData.add(enName_map);
    		
    		HashMap<String, String> enValue_map = new HashMap<String, String>();
        	enValue_map.put("title", en_name);

        	childData.add(enValue_map);
    	}
    	
    	// CH NAME
    	String ch_name = medData.getChName();
    	if(isNotBlank(ch_name)) {
    	
    		HashMap<String, String> chName_map = new HashMap<String, String>();
    		chName_map.put("title", "\u4e2d\u6587\u540d");

    		groupData.add(chName_map);
    		
    		HashMap<String, String> chValue_map = new HashMap<String, String>();
        	chValue_map.put("title", ch_name);

        	childData.add(chValue_map);    		
    	}
    	
    	// DOSETYPE
    	String doseType = medData.getDoseType();
    	if(isNotBlank(doseType)) {
    	
    		HashMap<String, String> doseType_map = new HashMap<String, String>();
    		doseType_map.put("title", "\u5291\u578b");

    		groupData.add(doseType_map);
    		
    		HashMap<String, String> doseTypeValue_map = new HashMap<String, String>();
        	doseTypeValue_map.put("title", doseType);

        	childData.add(doseTypeValue_map);    		
    	}
    	
    	// COMPOSIT
    	String composit = medData.getComposit();
    	if(isNotBlank(composit)) {
    	
    		HashMap<String, String> composit_map = new HashMap<String, String>();
    		composit_map.put("title", "\u6210\u4efd (\u5b78\u540d)");

    		groupData.add(composit_map);
    		
    		HashMap<String, String> compositValue_map = new HashMap<String, String>();
        	compositValue_map.put("title", composit);

        	childData.add(compositValue_map);
    	}
    	
    	// SYMPTOM
    	String symptom = medData.getSymptom();
    	if(isNotBlank(symptom)) {
    	
    		HashMap<String, String> symptom_map = new HashMap<String, String>();
    		symptom_map.put("title", "\u9069\u61c9\u75c7\u72c0");

    		groupData.add(symptom_map);
    		
    		HashMap<String, String> symptomValue_map = new HashMap<String, String>();
        	symptomValue_map.put("title", symptom);

        	childData.add(symptomValue_map);
    	}
    	
    	// USAGE
    	String usage = medData.getUsage();
    	if(isNotBlank(usage)) {
    	
    		HashMap<String, String> usage_map = new HashMap<String, String>();
    		usage_map.put("title", "\u7528\u6cd5\u7528\u91cf");

    		groupData.add(usage_map);
    		
    		HashMap<String, String> usageValue_map = new HashMap<String, String>();
        	usageValue_map.put("title", usage);

        	childData.add(usageValue_map);
    	}
    	
    	// TABOO
    	String taboo = medData.getTaboo();
    	if(isNotBlank(taboo)) {
    	
    		HashMap<String, String> taboo_map = new HashMap<String, String>();
    		taboo_map.put("title", "\u7981\u5fcc");

    		groupData.add(taboo_map);
    		
    		HashMap<String, String> tabooValue_map = new HashMap<String, String>();
        	tabooValue_map.put("title", taboo);

        	childData.add(tabooValue_map);
    	}
    	
    	// ATTENTION
    	String attention = medData.getAttention();
    	if(isNotBlank(attention)) {
    	
    		HashMap<String, String> attention_map = new HashMap<String, String>();
    		attention_map.put("title", "\u6ce8\u610f\u4e8b\u9805");

    		groupData.add(attention_map);
    		
    		HashMap<String, String> attentionValue_map = new HashMap<String, String>();
        	attentionValue_map.put("title", attention);

        	childData.add(attentionValue_map);
    	}
    	
    	// INJECTION NOTICE
    	String injectionNotice = medData.getInjectionNotice();
    	if(isNotBlank(injectionNotice)) {
    	
    		HashMap<String, String> injectionNotice_map = new HashMap<String, String>();
    		injectionNotice_map.put("title", "\u91dd\u5291\u7d66\u85e5\u6ce8\u610f\u4e8b\u9805");

    		groupData.add(injectionNotice_map);
    		
    		HashMap<String, String> injectionValue_map = new HashMap<String, String>();
        	injectionValue_map.put("title", injectionNotice);

        	childData.add(injectionValue_map);
    	}
    	
    	// NEGATIVE REACTION
    	String negativeReaction = medData.getNegativeReaction();
    	if(isNotBlank(negativeReaction)) {
    	
    		HashMap<String, String> negativeReaction_map = new HashMap<String, String>();
    		negativeReaction_map.put("title", "\u4e0d\u826f\u53cd\u61c9");

    		groupData.add(negativeReaction_map);
    		
    		HashMap<String, String> negativeValue_map = new HashMap<String, String>();
        	negativeValue_map.put("title", negativeReaction);

        	childData.add(negativeValue_map);
    	}
    	
    	// INTERACTION
    	String interaction = medData.getInteraction();
    	if(isNotBlank(interaction)) {
    	
    		HashMap<String, String> interaction_map = new HashMap<String, String>();
    		interaction_map.put("title", "\u85e5\u7269\u4ea4\u4e92\u4f5c\u7528");

    		groupData.add(interaction_map);
    		
    		HashMap<String, String> interactionValue_map = new HashMap<String, String>();
        	interactionValue_map.put("title", interaction);

        	childData.add(interactionValue_map);
    	}
    	
    	// HPCODE
    	String hpCode = medData.getHpCode();
    	if(isNotBlank(hpCode)) {
    	
    		HashMap<String, String> hpCode_map = new HashMap<String, String>();
    		hpCode_map.put("title", "\u9662\u5167\u78bc");

    		groupData.add(hpCode_map);
    		
    		HashMap<String, String> hpCodeValue_map = new HashMap<String, String>();
        	hpCodeValue_map.put("title", hpCode);

        	childData.add(hpCodeValue_map);    		
    	}
    	
    	//HICODE
    	String hiCode = medData.getHiCode();
    	if(isNotBlank(hiCode)) {
    	
    		HashMap<String, String> hiCode_map = new HashMap<String, String>();
    		hiCode_map.put("title", "\u5065\u4fdd\u78bc");

    		groupData.add(hiCode_map);
    		
    		HashMap<String, String> hiCodeValue_map = new HashMap<String, String>();
        	hiCodeValue_map.put("title", hiCode);

        	childData.add(hiCodeValue_map);
    	}
    	
    	// PREGLEVEL
    	String pregLevel = medData.getPregLevel();
    	if(isNotBlank(pregLevel)) {
    	
    		HashMap<String, String> pregLevel_map = new HashMap<String, String>();
    		pregLevel_map.put("title", "\u61f7\u5b55\u5206\u7d1a (FDA/AUS)");

    		groupData.add(pregLevel_map);
    		
    		HashMap<String, String> pregLevelValue_map = new HashMap<String, String>();
        	pregLevelValue_map.put("title", pregLevel);

        	childData.add(pregLevelValue_map);
    	}
    	
    	// MILLNOTICE
    	String millNotice = medData.getMillNotice();
    	if(isNotBlank(millNotice)) {
    	
    		HashMap<String, String> millNotice_map = new HashMap<String, String>();
    		millNotice_map.put("title", "\u78e8\u7c89\u63d0\u9192");

    		groupData.add(millNotice_map);
    		
    		HashMap<String, String> millNoticeValue_map = new HashMap<String, String>();
        	millNoticeValue_map.put("title", millNotice);

        	childData.add(millNoticeValue_map);         		
    	}
    	
    	// STORE
    	String store = medData.getStore();
    	if(isNotBlank(store)) {
    	
    		HashMap<String, String> store_map = new HashMap<String, String>();
    		store_map.put("title", "\u5132\u5b58\u65b9\u5f0f");

    		groupData.add(store_map);
    		
    		HashMap<String, String> storeValue_map = new HashMap<String, String>();
        	storeValue_map.put("title", store);

        	childData.add(storeValue_map);
    	}
    	
    	// CONTROLLEVEL
    	String controlLevel = medData.getControlLevel();
    	if(isNotBlank(controlLevel)) {
    	
    		HashMap<String, String> controlLevel_map = new HashMap<String, String>();
    		controlLevel_map.put("title", "\u7ba1\u5236\u85e5\u54c1\u5206\u7d1a");

    		groupData.add(controlLevel_map);
    		
    		HashMap<String, String> controlLevelValue_map = new HashMap<String, String>();
        	controlLevelValue_map.put("title", controlLevel);

        	childData.add(controlLevelValue_map);
    	}   
    	
    	// REMARK
    	String remark = medData.getRemark();
    	if(isNotBlank(remark)) {
    	
    		HashMap<String, String> remark_map = new HashMap<String, String>();
    		remark_map.put("title", "\u5099\u8a3b");

    		groupData.add(remark_map);
    		
    		HashMap<String, String> remarkValue_map = new HashMap<String, String>();
        	remarkValue_map.put("title", remark);

        	childData.add(remarkValue_map);
    	} 
                    	
        // Local file name is the hpCode plus ".jpg", for example "A123.jpg" inside the app's image
        // folder. loadingTask builds the same path when it saves a download.
        String imgName = medData.getHpCode() + ".jpg";
        String imgFullName = "/data/data/tw.org.calravik.med/image/" + imgName;

        Log.e("MEDAPP", "[ready to read local file]");
        medBitmap = FileHelper.loadImage(imgFullName);
                
        // A null bitmap from FileHelper means the local photo could not be read, so the
        // placeholder is loaded and a download starts.
        if(medBitmap == null) {

        	// The placeholder is shown until loadingTask replaces medBitmap and rebuilds the
        	// adapter.
        	medBitmap = FileHelper.loadImage("/data/data/tw.org.calravik.med/image/no_image.png");
        	// Start to download media data
        	// if image local file not exists
        	new loadingTask(parentActivity).execute(); 
        }
    
        return;
    }
    
    /**
     * Holds the three views of one item_med_content row. The row is stored as the view's tag so
     * reused rows skip findViewById.
     */
    private class ViewHolder {

        TextView title;
        TextView subTitle;
        
        ImageView imageView;
    }
    
    /**
     * Downloads the photo for medData on a background thread, saves it as the local jpg, then
     * reloads it into medBitmap. It is started from setupListData while onCreateView is still
     * running. onPostExecute runs after that call returns, so adapter and expandListView are set
     * by the time it uses them.
     */
    private class loadingTask extends AsyncTask<String, Void, Boolean> {

    	private ProgressDialog dialog;
    	/**
    	 * Carries the real outcome of the download to onPostExecute, since doInBackground always
    	 * returns true.
    	 */
    	private boolean imageLoaded = true;
    	
    	public loadingTask(Activity context) {
    	
    		// The dialog is built here with the activity context and shown in onPreExecute on the
    		// main thread.
    		this.dialog = new ProgressDialog(context);
    	}
    	
    	@Override
    	protected void onPreExecute() {
    	
        	// Sets a spinner-style progress message that stays up until onPostExecute dismisses
        	// it.
        	this.dialog.setMessage("下載圖片中...");
        	this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	this.dialog.show();
    	}
    	
    	@Override
    	protected Boolean doInBackground(final String... args) {
    	
    		FileOutputStream fileOutput = null;
    		HttpURLConnection connection = null;
    	
    		try {
    		
    			String imgName = medData.getHpCode() + ".jpg";
        		String imgFullName = "/data/data/tw.org.calravik.med/image/" + imgName;

        		Log.e("MEDAPP", "[ready to load remote image]");
        		
                // The remote address comes from AppConfig, using the same file name as the local
                // copy.
                URL url = new URL(AppConfig.getImageUrl(imgName));  
                connection = (HttpURLConnection) url.openConnection();  
                connection.setDoInput(true); 
                connection.connect(); 
                InputStream input = connection.getInputStream();
                
                // BitmapFactory returns null when the stream is not a decodable image. The
                // compress call then throws, and the catch block marks the download as failed.
                Bitmap buf_bitmap = BitmapFactory.decodeStream(input);
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the image as JPEG at quality 85 before saving, so the local .jpg file
                // always holds JPEG data.
                buf_bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
				byte[] imageByte = baos.toByteArray();
				
				// Nothing is written for an empty result. The reload below then reads whatever
				// file already exists.
				if(imageByte.length > 0) {
				
					File file = new File(imgFullName);
	    			fileOutput = new FileOutputStream(file); 
	    			// Write the compressed image to the local file
	    			fileOutput.write(imageByte);
				}
	    			
	    		// Reloading from disk means medBitmap is set only if the saved file can be read
	    		// back. That result decides imageLoaded.
	    		medBitmap = FileHelper.loadImage(imgFullName);
	    			
	    		if(medBitmap != null) {
	    			
	    			imageLoaded = true;
	    		} else {
	    			
	    			imageLoaded = false;
	    		}
    		} catch(Exception e) {
    		
    			// Any failure (bad address, network error, undecodable data, write error) shows up
    			// as imageLoaded false. medBitmap keeps the placeholder unless the reload above
    			// already replaced it.
    			imageLoaded = false;
    			Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
    		} finally {
    		
    			// The file and the connection are released in finally even when writing throws. A
    			// failure while closing the file is only logged.
    			try {
    			
    				if(fileOutput != null) {
    				
    					fileOutput.close();
    				}
    			} catch(Exception e) {
    			
    				Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
    			}    
    			// The connection is closed even after a failure, so the socket is not left open.
    			if(connection != null) {
    			
    				connection.disconnect();
    			}
    		
    		}
    		
    		// The returned value is not used to judge success; onPostExecute reads imageLoaded
    		// instead.
    		return true;
    	}
    	
    	@Override
    	protected void onPostExecute(final Boolean success) {
    	
    		// The page was left or rotated while downloading; a recreated page starts its own.
    		if(getActivity() == null) {
    		
    			return;
    		}
    		
    		// Only a dialog that is still showing is dismissed.
    		if(dialog.isShowing()) {
    		
    			dialog.dismiss();
    		}
    		
    		// On failure a short toast is shown and the placeholder stays in the list.
    		if(!imageLoaded) {

				Toast.makeText(getActivity(), "\u672a\u63d0\u4f9b\u5716\u7247", Toast.LENGTH_SHORT).show();
    		} else {

				getActivity().runOnUiThread(new Runnable() {
    				public void run() {
         					
        			// A new adapter makes the list redraw every row, so group 0 now shows the
        			// downloaded medBitmap. Groups 0 and 1 are expanded again because resetting
        			// the adapter collapses them.
        			adapter = new ExpandableAdapter();
        			expandListView.setAdapter(adapter);
        			expandListView.expandGroup(0);
        			expandListView.expandGroup(1);
        				
    				}
    			});
    		}
    	}
    } 
    
    // Expandable ListView
    private class ExpandableAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Each group has exactly one child, so the child is the childData entry at the group's
		 * index and childPosition is ignored.
		 */
		@Override
        public Object getChild(int groupPosition, int childPosition) {
        
            return childData.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
        
            // Ids are not stable (see hasStableIds), so a constant 0 is returned for every child.
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
        
            // Every section has exactly one value row, including the photo section.
            return 1; 
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolder holder;
            
            // The inflater comes from getActivity(), so row views can only be built while the
            // fragment is attached.
            LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);   
            // Get ItemSubview
            if (convertView == null) {

                // Inflated with a null parent, so the list lays the row out itself. The same
                // layout is used for group and child rows, and visibility picks which view shows.
                convertView = mInflater.inflate(R.layout.item_med_content, null);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.title_textview); 
                holder.subTitle = (TextView)convertView.findViewById(R.id.subtitle_textview);
                holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder)convertView.getTag();
            }
            // Set Text
            HashMap<String, String> element_map = childData.get(groupPosition);
             
            // Row 0 is the photo, which shows only the image. Every other child shows only its
            // value text.
            if(groupPosition == 0) {
            
            	holder.title.setVisibility(View.GONE);
                holder.subTitle.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
            
                holder.imageView.setImageBitmap(medBitmap);
                
                // The image width is the screen width minus 40 pixels, and the height is 55% of
                // that width. For example, a 1080-pixel screen gives 1040 × 572, cut off by the
                // int cast.
                Display display = parentActivity.getWindowManager().getDefaultDisplay();
                int imgWd = display.getWidth();
                imgWd -= 40;
                int imgHt = (int)(imgWd * 0.55);
                
                holder.imageView.getLayoutParams().width = imgWd;
                holder.imageView.getLayoutParams().height = imgHt;
                
            } else {
            
            	// Hides the title and image that a reused row may still show from an earlier group
            	// or photo row.
            	holder.title.setVisibility(View.GONE);
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
            
            	holder.subTitle.setText(element_map.get("title"));
            }
           
            return convertView;

        }

        @Override
        public Object getGroup(int groupPosition) {
        
            // Returns the title map at the same index as the value in childData.
            return groupData.get(groupPosition);  
        }

        @Override
        public int getGroupCount() {
        
            // Number of sections: at least 1 (the photo) plus one for each field that is not
            // blank.
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
        
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

            ViewHolder holder;
            
            LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);    
            // Get ItemView
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_med_content, null);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.title_textview); 
                holder.subTitle = (TextView)convertView.findViewById(R.id.subtitle_textview);
                holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder)convertView.getTag();
            }

            // Set Text
            HashMap<String, String> element_map = groupData.get(groupPosition);
             
            // Group rows show only the title, so the subtitle and image of a reused view are
            // hidden.
            holder.title.setVisibility(View.VISIBLE);
            holder.subTitle.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            
            holder.title.setText(element_map.get("title"));
            
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
        
            // false tells the list not to match rows by id, which matches the constant 0 ids.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
        
            // Value rows can't be selected; tapping a title still expands or collapses its
            // section.
            return false;
        }
	}
	
}
