/*
 * Lists the fixed TOPICS by title and, on a tap, starts a new NavigationDrawerActivity that shows
 * a BmContentFragment for that topic. The list is built from TOPICS in order, so the row position
 * indexes TOPICS directly. The intent carries that row's title and asset page name, along with the
 * current menu index.
 */
package tw.org.calravik.med.module.bm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.org.calravik.med.R;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;

/**
 * 血中濃度監測：主題列表，點選開啟該主題的說明頁 (assets)
 */
public class BmListFragment extends BaseFragment {

	// Each row is {title, asset page}.
	private static final String[][] TOPICS = {
			{ "範例監測主題一", "bm_topic1.html" },
			{ "範例監測主題二", "bm_topic2.html" },
			{ "範例監測主題三", "bm_topic3.html" }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_contact, container, false);

		parentActivity.setTitle(R.string.function_blood_monitor);

		// SimpleAdapter needs one map per row; only the title goes in, bound to text1 of
		// item_contact.
		ArrayList<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
		for (String[] topic : TOPICS) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("title", topic[0]);
			items.add(data);
		}

		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new SimpleAdapter(parentActivity, items, R.layout.item_contact,
				new String[] { "title" }, new int[] { android.R.id.text1 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(parentActivity, NavigationDrawerActivity.class);
				intent.putExtra("fragment", new BmContentFragment());
				// The current menu index is handed on, so the new page receives the same value
				// this one has.
				intent.putExtra("menu_index", parentActivity.menuIndex);
				intent.putExtra("title", TOPICS[position][0]);
				intent.putExtra("data", TOPICS[position][1]);
				startActivity(intent);
			}
		});
		return view;
	}
}
