/*
 * Lists the level-1 medicine classes with a text filter, switching the app's database type to MED.
 * onCreateView does all setup: it loads baseItems through queryItems, shows them with
 * CustomAdapter, and attaches a text watcher and a row click listener. Each edit rebuilds items as
 * the classes whose English or Chinese name contains the text. A tap asks DBManager whether the
 * class has level-2 classes and opens either SubClassListFragment or MedListFragment inside
 * NavigationDrawerActivity. queryItems is protected, so a subclass can supply a different class
 * list while reusing the rest.
 */
package tw.org.calravik.med.module.emed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.MedClassData;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.MainActivity;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;

/**
 * 藥物分類：查詢列表
 */
public class ClassListFragment extends BaseFragment {

    private EditText searchEdit;
    private ListView listView;
    /**
     * Classes currently shown; the same object as baseItems when the search text is empty.
     */
    private ArrayList<MedClassData> items;
    private ArrayList<MedClassData> baseItems;
    private CustomAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_class_list, container, false);
        AppConfig.setCurrentDBType(AppConfig.MED_TYPE);

        parentActivity.setTitle(R.string.title_class_search);
        searchEdit = (EditText)view.findViewById(R.id.edit_search);
        listView = (ListView) view.findViewById(R.id.listview);

        // On a failed query the error is only logged and items stays unset.
        try {
            baseItems = queryItems();
            items = baseItems;
        } catch (Exception e) {
            Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
        }
        adapter = new CustomAdapter();
        listView.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change of the text.
                keyWordQuery(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                MedClassData data = items.get(position);
                Intent intent = new Intent(parentActivity,
                        NavigationDrawerActivity.class);
                // If the count query throws, the error is logged and startActivity below still
                // runs with whatever extras were set by then.
                try {
                    // A class with at least one level-2 class opens its sub-class list; one with
                    // none opens the medicine list for that class directly.
                    if (DBManager.queryClassLevel2ItemsCount(data.getClassID()) > 0) {
                        SubClassListFragment fragment = new SubClassListFragment();
                        intent.putExtra("fragment", fragment);
                        intent.putExtra("menu_index", parentActivity.menuIndex);
                        intent.putExtra("fragment_data", data);
                    } else {
                        MedListFragment fragment = new MedListFragment();
                        intent.putExtra("fragment", fragment);
                        intent.putExtra("menu_index", parentActivity.menuIndex);
                        // These two extras are given only on the medicine-list path, as the
                        // strings "CLASS" and "MED".
                        intent.putExtra("data_type", "CLASS");
                        intent.putExtra("db_type", "MED");
                        intent.putExtra("fragment_data", data);
                    }
                } catch (Exception e) {
                    Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
                }
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The classes this list shows: the level-1 classes.
     */
    protected ArrayList<MedClassData> queryItems() throws Exception {
        // Only this method chooses which classes are listed.
        return DBManager.queryClassLevel1Items();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Home returns to MainActivity with CLEAR_TOP and finishes the host activity; other items
     * return false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
     * 關鍵字查詢
     */
    private void keyWordQuery(String queryText) {

        // An empty query restores the full list without filtering.
        if (queryText.length() == 0) {
            items = baseItems;
        } else {
            items = new ArrayList<MedClassData>();
            for (int i = 0; i < baseItems.size(); i ++) {
                MedClassData data = baseItems.get(i);

                String nameEng = data.getEnName().toLowerCase();
                String nameChs = data.getChName().toLowerCase();

                // Matches anywhere in either name, ignoring case, e.g. "bio" keeps a class named
                // "Antibiotics"; unlike the prefix search in CmedListFragment.
                if (nameEng.indexOf(queryText.toLowerCase()) != -1 ||
                        nameChs.indexOf(queryText.toLowerCase()) != -1) {
                    items.add(data);
                }
            }
        }
        // A new adapter is installed so the list view redraws from the reassigned items.
        adapter = new CustomAdapter();
        listView.setAdapter(adapter);
    }

    private class ViewHolder {
        TextView title;
        TextView subTitle;
        TextView content;
    }

    private class CustomAdapter extends BaseAdapter {

        public CustomAdapter() {
            super();
        }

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
            // Uses the position as the id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                // Inflates only when there is no recycled row to reuse.
                convertView = mInflater.inflate(R.layout.item_med_list, null);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title_textview);
                holder.subTitle = (TextView) convertView.findViewById(R.id.subtitle_textview);
                holder.content = (TextView) convertView.findViewById(R.id.content_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MedClassData data = items.get(position);
            // Title shows getEnName and subtitle getChName.
            holder.title.setText(data.getEnName());
            holder.subTitle.setText(data.getChName());

            // The third text view is hidden, so class rows show two lines.
            holder.content.setVisibility(View.GONE);
            return convertView;
        }
    }
}
