/*
 * Searches every standard-database medicine by name. baseItems keeps the full list, read once and
 * ordered by English name, and each edit of the search box rebuilds items from it. isCmed is never
 * set here, so it stays false and taps open MedContentFragment without the calculator.
 */
package tw.org.calravik.med.module.emed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.MedData;

/**
 * 藥名查詢：所有藥品，依輸入的英文或中文名稱過濾
 */
public class NameListFragment extends MedListFragment {

	private ArrayList<MedData> baseItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_class_list, container, false);
		// Set before the DBManager query below runs.
		AppConfig.setCurrentDBType(AppConfig.MED_TYPE);

		parentActivity.setTitle(R.string.function_name_search);
		try {
			baseItems = DBManager.queryMedItems("EN_NAME");
			// items starts as the very same list, so the full set shows before any typing.
			items = baseItems;
		} catch (Exception e) {
			Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
		}
		initList(view);

		EditText searchEdit = (EditText) view.findViewById(R.id.edit_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keyWordQuery(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		return view;
	}

	/**
	 * 關鍵字查詢：英文或中文名稱包含關鍵字 (不分大小寫)，空字串顯示全部
	 */
	private void keyWordQuery(String queryText) {
		// Both sides are lower-cased, so "mock" matches "Mockogel"; an empty keyword is contained
		// in every name, so clearing the box shows everything again.
		String keyWord = queryText.toLowerCase();
		items = new ArrayList<MedData>();
		for (MedData data : baseItems) {
			if (data.getEnName().toLowerCase().contains(keyWord)
					|| data.getChName().toLowerCase().contains(keyWord)) {
				items.add(data);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
