/*
 * Shows the medicines of one class, taken from the MedClassData in the fragment_data extra, and
 * opens a medicine's detail page on a tap. The db_type extra picks the Chinese-medicine or the
 * standard database before the query runs. The same choice later picks CmedContentFragment or
 * MedContentFragment and decides whether the detail shows the calculator. The list lives in the
 * items field, which CustomAdapter reads on every call, so a subclass can replace items and just
 * notify the adapter. A failed query is only logged.
 */
package tw.org.calravik.med.module.emed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.MedClassData;
import tw.org.calravik.med.data.entity.MedData;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;
import tw.org.calravik.med.module.cmed.CmedContentFragment;

/**
 * 藥品列表：fragment_data 分類下的藥品，db_type 為 MED 或 CMED
 */
public class MedListFragment extends BaseFragment {

	protected ListView listView;
	protected ArrayList<MedData> items;
	protected BaseAdapter adapter;
	private boolean isCmed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_news_list, container, false);
		Intent intent = parentActivity.getIntent();
		MedClassData data = (MedClassData) intent.getSerializableExtra("fragment_data");
		// Any db_type other than exactly "CMED", null included, counts as the standard database.
		isCmed = "CMED".equals(intent.getStringExtra("db_type"));
		// Set before the DBManager query below runs.
		AppConfig.setCurrentDBType(isCmed ? AppConfig.CMED_TYPE : AppConfig.MED_TYPE);

		parentActivity.setTitle(data.getChName());
		try {
			items = DBManager.queryMedItemsByClass(data.getClassLevel(), data.getClassID());
		} catch (Exception e) {
			Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
		}
		initList(view);
		return view;
	}

	/**
	 * 顯示 items，點選開啟該藥品內容 (中藥另顯示計算機)
	 */
	protected void initList(View view) {
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new CustomAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Intent intent = new Intent(parentActivity, NavigationDrawerActivity.class);
				intent.putExtra("fragment", isCmed ? new CmedContentFragment() : new MedContentFragment());
				intent.putExtra("menu_index", parentActivity.menuIndex);
				// The tapped row's MedData is sent as fragment_data; position matches items
				// because the adapter shows items in the same order.
				intent.putExtra("fragment_data", items.get(position));
				intent.putExtra("show_cal", isCmed);
				startActivity(intent);
			}
		});
	}

	private class CustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is handed back, and all three
			// texts are set every time so no values from an old row remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(parentActivity).inflate(R.layout.item_med_list, null);
			}
			MedData data = items.get(position);
			((TextView) convertView.findViewById(R.id.title_textview)).setText(data.getEnName());
			((TextView) convertView.findViewById(R.id.subtitle_textview)).setText(data.getChName());
			((TextView) convertView.findViewById(R.id.content_textview)).setText(data.getHpCode());
			return convertView;
		}
	}
}
