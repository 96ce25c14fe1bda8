/*
 * Shows the details of one medicine record, passed in as "fragment_data", in an expandable list.
 * Each group is a field label with one child holding that field's text. onCreateView sets the
 * shared database type to CMED_TYPE, then calls initData, initView, initListener and setupListData
 * in that order. initData loads the record and its class, initView sets the title and finds views,
 * initListener wires the same-class button, and setupListData builds the paired
 * groupData/childData lists. Each step uses fields set by the step before it. The same-class
 * button opens a new drawer activity listing the record's class.
 */
package tw.org.calravik.med.module.cmed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.MedClassData;
import tw.org.calravik.med.data.entity.MedData;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;
import tw.org.calravik.med.module.emed.MedListFragment;

public class CmedContentFragment extends BaseFragment {
	
	/**
	 * Must be present in the extras, because initData, initView and setupListData dereference it
	 * directly.
	 */
	private MedData medData;
	/**
	 * Class of medData from DBManager. It stays null if the query throws, and is sent as is with
	 * the same-class button.
	 */
	private MedClassData classData;
	private ViewGroup view;
	
	// Layout Component
	private ExpandableAdapter adapter;
	private ExpandableListView expandListView;
	private Button sameClsBtn;
	/**
	 * Paired lists: index i in each belongs to the same field, and the adapter reads both by group
	 * position.
	 */
	private ArrayList<HashMap<String, String>> groupData;
	private ArrayList<HashMap<String, String>> childData;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_cmed_content,
		container, false);
		
		// init static database type
		AppConfig.setCurrentDBType(AppConfig.CMED_TYPE);
		
		// The order matters: initView and setupListData need medData, and initListener needs
		// sameClsBtn from initView.
		initData();
		initView();
		initListener();
		setupListData();

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = false;
	    switch(id) {
		    case android.R.id.home:   
		    	// Up returns RESULT_OK with an empty intent to whoever started the host activity,
		    	// then finishes it.
		    	Intent intent = new Intent();
		    	parentActivity.setResult(Activity.RESULT_OK, intent);
				parentActivity.finish();
		 	    result = true;
		 	    break;
		}
	    return result;
	}
	
	// Utils
	private boolean isBlank(String str){
		// Blank means null, empty or whitespace only; for example " " trims to "" and counts as
		// blank.
		return str==null || "".equals(str.trim());
	}
	
	private boolean isNotBlank(String str){
		return !isBlank(str);
	}
	
	// DB data
	private void initData(){
		
		medData = (MedData)parentActivity.getIntent().getSerializableExtra("fragment_data");
		
		try {
			// A failure is only logged under "MEDAPP", leaving classData unchanged, which is null
			// on a fresh fragment.
			classData = DBManager.queryClass(medData.getClassLevel(), medData.getClassID());
		} catch (Exception e) {
			Log.e("MEDAPP", "[CmedContentFragment EXCEPTION]:"+e.getMessage());
		}

	}
	
	// Layout Component
	private void initView() {
		parentActivity.setTitle(medData.getChName());
		
		expandListView = (ExpandableListView) view.findViewById(R.id.expand_listview);
		sameClsBtn = (Button) view.findViewById(R.id.same_cls_btn);
	}
	
	private void initListener() {
		sameClsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the class list in a new drawer activity. It passes this page's drawer
				// index, the "CLASS"/"CMED" type extras, the class record as "fragment_data" and
				// "clear_top".
				Intent intent = new Intent(parentActivity, NavigationDrawerActivity.class);
				MedListFragment fragment = new MedListFragment();
	    		intent.putExtra("fragment", fragment);
				intent.putExtra("menu_index", parentActivity.menuIndex);
				intent.putExtra("data_type", "CLASS");
				intent.putExtra("db_type", "CMED");
	    		intent.putExtra("fragment_data", classData);
	    		intent.putExtra("clear_top", "YES");
	    		startActivity(intent);		
			}
		});
	}
	
	private void setupListData() {
		
		groupData = new ArrayList<HashMap<String, String>>();
		childData = new ArrayList<HashMap<String, String>>();

		// Name 藥品商品名			
		String value = medData.getChName();
		// Each field adds a group and a child only when non-blank, in a fixed order. For example,
		// a blank composit leaves the code as the second group.
		if (isNotBlank(value)){
			HashMap<String, String> map1 =  new HashMap<String, String>();
			map1.put("title", "藥品商品名");
			groupData.add(map1);
	
			HashMap<String, String> data1 =  new HashMap<String, String>();
			data1.put("title", value);
			childData.add(data1);
		}


		// Composit 組成藥物			
		value = medData.getComposit();
		if (isNotBlank(value)){
			HashMap<String, String> map2 =  new HashMap<String, String>();
			map2.put("title", "組成藥物");
			groupData.add(map2);
			HashMap<String, String> data2 =  new HashMap<String, String>();
			// Composit, symptom, taboo, reaction and store texts are trimmed; the name and code
			// are stored as read.
			data2.put("title", value.trim());
			childData.add(data2);
		}

				
		// HpCode 藥品代碼			
		value = medData.getHpCode();
		if (isNotBlank(value)){
			HashMap<String, String> map3 =  new HashMap<String, String>();
			map3.put("title", "藥品代碼");
			groupData.add(map3);
			HashMap<String, String> data3 =  new HashMap<String, String>();
			data3.put("title", value);
			childData.add(data3);
		}
		
		// Symptom 功能主治			
		value = medData.getSymptom();
		if (isNotBlank(value)){
			HashMap<String, String> map4 =  new HashMap<String, String>();
			map4.put("title", "功能主治");
			groupData.add(map4);
			HashMap<String, String> data4 =  new HashMap<String, String>();
			data4.put("title", value.trim());
			childData.add(data4);
		}
		
		
		// Taboo 用藥禁忌			
		value = medData.getTaboo();
		if (isNotBlank(value)){
			HashMap<String, String> map5 =  new HashMap<String, String>();
			map5.put("title", "用藥禁忌");
			groupData.add(map5);
			HashMap<String, String> data5 =  new HashMap<String, String>();
			data5.put("title", value.trim());
			childData.add(data5);
		}
		
		
		// NegativeReaction 副作用			
		value = medData.getNegativeReaction();
		if (isNotBlank(value)){
			HashMap<String, String> map6 =  new HashMap<String, String>();
			map6.put("title", "副作用");
			groupData.add(map6);
			HashMap<String, String> data6 =  new HashMap<String, String>();
			data6.put("title", value.trim());
			childData.add(data6);
		}
		
		
		// Store 儲存條件			
		value = medData.getStore();
		if (isNotBlank(value)){
			HashMap<String, String> map7 =  new HashMap<String, String>();
			map7.put("title", "儲存條件");
			groupData.add(map7);
			HashMap<String, String> data7 =  new HashMap<String, String>();
			data7.put("title", value.trim());
			childData.add(data7);
		}
		
		adapter = new ExpandableAdapter();
		expandListView.setAdapter(adapter);
		// Expands the first group present, which is the name when the name is not blank.
		expandListView.expandGroup(0);
	}
	
	private class ExpandableAdapter extends BaseExpandableListAdapter{
		
		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every group and child id is 0, and hasStableIds reports false.
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    ViewHolder holder;
		    if (convertView == null) {
		        // Group and child rows share one layout and differ only in which TextView is
		        // visible.
		        convertView = mInflater.inflate(R.layout.item_med_content, null);
		        holder = new ViewHolder();
		        holder.title = (TextView)convertView.findViewById(R.id.title_textview);
		        holder.subTitle = (TextView)convertView.findViewById(R.id.subtitle_textview);
		        holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
		        convertView.setTag(holder);
		    }else{
		        holder = (ViewHolder) convertView.getTag();
		    }
		    final HashMap<String, String> data=groupData.get(groupPosition);
		    // Visibility is set on every bind, not only on inflation, so a reused row shows only
		    // the title.
		    holder.title.setVisibility(View.VISIBLE);
		    holder.subTitle.setVisibility(View.GONE);
		    holder.imageView.setVisibility(View.GONE);
		    holder.title.setText(data.get("title"));
		    
		    return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// childPosition is ignored because each group has exactly one child, stored at the
			// group's index.
			return childData.get(groupPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    ViewHolder holder;
		    if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.item_med_content, null);
		        holder = new ViewHolder();
		        holder.title = (TextView)convertView.findViewById(R.id.title_textview);
		        holder.subTitle = (TextView)convertView.findViewById(R.id.subtitle_textview);
		        holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
		        convertView.setTag(holder);
		    }else{
		        holder = (ViewHolder) convertView.getTag();
		    }
		    // The child text is looked up by group index, which pairs it with the label in
		    // groupData.
		    final HashMap<String, String> data=childData.get(groupPosition);
		    holder.title.setVisibility(View.GONE);
		    holder.subTitle.setVisibility(View.VISIBLE);
		    holder.imageView.setVisibility(View.GONE);
		    holder.subTitle.setText(data.get("title"));
		    
		    return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected, so tapping a field's text does nothing.
			return false;
		}
		
	}
	
	/**
	 * Caches the three views of an item_med_content row, found once per inflation.
	 */
	private class ViewHolder{
		ImageView imageView;
		TextView title;
		TextView subTitle;
	}
}
