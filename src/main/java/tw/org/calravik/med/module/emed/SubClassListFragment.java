/*
 * Lists the level-2 classes under the level-1 class passed in fragment_data, reusing
 * ClassListFragment's view and changing only the query and the title.
 */
package tw.org.calravik.med.module.emed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.MedClassData;

/**
 * 藥物分類：第二層分類列表 (fragment_data 為第一層分類)
 * A level-2 class has no level-2 classes under it, so a tap opens MedListFragment.
 */
public class SubClassListFragment extends ClassListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// This is set after the inherited view is built, so it is the last title set during
		// onCreateView.
		parentActivity.setTitle(getParentClass().getChName());
		return view;
	}

	@Override
	protected ArrayList<MedClassData> queryItems() throws Exception {
		return DBManager.queryClassLevel2Items(getParentClass().getClassID());
	}

	private MedClassData getParentClass() {
		// The class is read fresh from the intent on each call rather than kept in a field.
		return (MedClassData) parentActivity.getIntent().getSerializableExtra("fragment_data");
	}
}
