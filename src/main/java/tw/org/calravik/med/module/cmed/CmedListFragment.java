/*
 * Shows a searchable list of medicine records, switching the app's database type to CMED when the
 * view is created. onCreateView runs initView, initListener and initData in that order, so views
 * are found before listeners attach and the list is loaded last. Each edit of the search box calls
 * keyWordQuery, which rebuilds items from baseItems for the current mode (code, or name plus
 * composition) and installs a new adapter. The tab buttons change that mode and clear the box. The
 * adapter and the row click listener both read items, so a tapped position always maps to the
 * record drawn at that row.
 */
package tw.org.calravik.med.module.cmed;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.DBManager;
import tw.org.calravik.med.data.entity.MedData;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.MainActivity;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;

public class CmedListFragment extends BaseFragment {

    /**
     * Root of the inflated layout, kept so initView can look up its children.
     */
    private ViewGroup view;
    private Button tabCodeSearchBtn;
    private Button tabNameSearchBtn;
    private EditText searchEdit;
    private ListView listView;
    private CustomAdapter adapter;
    /**
     * List currently shown; either the same object as baseItems or a filtered copy built by
     * keyWordQuery.
     */
    private ArrayList<MedData> items;
    /**
     * Full result of the database query, never changed after initData; every search filters from
     * it.
     */
    private ArrayList<MedData> baseItems;

    private final int SEARCH_MODE_CODE = 0;
    private final int SEARCH_MODE_NAME = 1;

    /**
     * Read by keyWordQuery on each keystroke to choose between code matching and name/composition
     * matching.
     */
    private int currentSearchMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_cmed_list, container, false);
        // Set here, before initData runs its query.
        AppConfig.setCurrentDBType(AppConfig.CMED_TYPE);

        initView();

        initListener();

        initData();

        return view;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Home returns to MainActivity with CLEAR_TOP and finishes the host activity; any other item
     * returns false so it can be handled elsewhere.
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

    private void initData() {
        try {
            // If this query throws, the error is only logged and items keeps its previous value,
            // which is null on first creation.
            baseItems = DBManager.queryMedItems("MED_ID");
            items = baseItems;
        } catch (Exception e) {
            Log.e("MEDAPP", "[EXCEPTION]:" + e.getMessage());
        }
        // Starts in name mode, so text typed before any tab is pressed matches names and
        // compositions.
        currentSearchMode = SEARCH_MODE_NAME;
        adapter = new CustomAdapter();
        listView.setAdapter(adapter);
    }

    private void initView() {
        parentActivity.setTitle(R.string.title_cmed_search);

        tabCodeSearchBtn = (Button) view.findViewById(R.id.btn_tab_left);
        tabNameSearchBtn = (Button) view.findViewById(R.id.btn_tab_right);
        searchEdit = (EditText)view.findViewById(R.id.edit_search);
        listView = (ListView) view.findViewById(R.id.listView);
    }

    private void initListener() {
        tabCodeSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabCodeSearchBtn.setBackgroundColor(parentActivity.getResources().getColor(R.color.tab_bar_select_bg));
                tabNameSearchBtn.setBackgroundColor(parentActivity.getResources().getColor(R.color.tab_bar_unselect_bg));
                // Mode must be set before setText below, because clearing the text fires the
                // watcher, and keyWordQuery with an empty query restores the full list.
                currentSearchMode = SEARCH_MODE_CODE;
                searchEdit.setHint(parentActivity.getResources().getString(R.string.hint_code_search));
                searchEdit.setText("");
            }
        });
        tabNameSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabNameSearchBtn.setBackgroundColor(parentActivity.getResources().getColor(R.color.tab_bar_select_bg));
                tabCodeSearchBtn.setBackgroundColor(parentActivity.getResources().getColor(R.color.tab_bar_unselect_bg));
                currentSearchMode = SEARCH_MODE_NAME;
                searchEdit.setHint(parentActivity.getResources().getString(R.string.hint_name_search));
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Always passes true, so typing here filters by prefix only.
                keyWordQuery(s.toString(), true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                // Position indexes items, the same list the adapter draws from.
                MedData data = items.get(position);
                Intent intent = new Intent(parentActivity,
                        NavigationDrawerActivity.class);
                CmedContentFragment fragment = new CmedContentFragment();
                // The activity receives the fragment to host, the menu index, the chosen record
                // and a show_cal flag as extras.
                intent.putExtra("fragment", fragment);
                intent.putExtra("menu_index", parentActivity.menuIndex);
                intent.putExtra("fragment_data", data);
                intent.putExtra("show_cal", true);
                startActivity(intent);
            }
        });
    }

    /**
     * 關鍵字查詢
     */
    private void keyWordQuery(String queryText, boolean queryFromStart) {

        // An empty query skips filtering and shows baseItems again.
        if (queryText.length() == 0) {
            items = baseItems;
        } else {

            // Code, name and composition are lowercased before matching, so both searches ignore
            // case.
            String keyWord = queryText.toLowerCase();

            items = new ArrayList<MedData>();

            for (int i = 0; i < baseItems.size(); i ++) {

                MedData data = baseItems.get(i);

                String code = data.getHpCode().toLowerCase();
                String name = data.getChName().toLowerCase();
                String composit = data.getComposit().toLowerCase();

                // Code mode matches only the code, e.g. keyword "ab" keeps a record whose code
                // lowercases to "ab12" when matching by prefix.
                if (currentSearchMode == SEARCH_MODE_CODE) {

                    if (queryFromStart) {
                        if (code.startsWith(keyWord)) {
                            items.add(data);
                        }
                    } else {
                        if (code.contains(keyWord)) {
                            items.add(data);
                        }
                    }
                } else if (currentSearchMode == SEARCH_MODE_NAME) {
                    // Name mode keeps a record whose name matches, or else whose composition has a
                    // matching comma-separated piece.
                    if (queryFromStart) {
                        if (name.startsWith(keyWord)) {
                            items.add(data);
                        } else {
                            // 分解組成，配對開頭字元，若中藥組成內有以關鍵字開頭者，也顯示此項
                            String composit_array[] = composit.split(",");

                            for (int c = 0; c < composit_array.length; c ++) {
                                String compositWord = composit_array[c];
                                if (compositWord.startsWith(keyWord)) {
                                    items.add(data);
                                    // Stops at the first matching piece so a record is added at
                                    // most once.
                                    break;
                                }
                            }
                        }
                    } else {
                        if (name.contains(keyWord)) {
                            items.add(data);
                        } else {
                            // 分解組成，若中藥組成內有包含關鍵字者，也顯示此項
                            String composit_array[] = composit.split(",");

                            for (int c = 0; c < composit_array.length; c ++) {
                                String compositWord = composit_array[c];
                                if (compositWord.contains(keyWord)) {
                                    items.add(data);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // A new adapter is installed each time so the list view redraws from the reassigned items.
        adapter = new CustomAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Caches a row's three text views on the row view so recycled rows skip findViewById.
     */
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
            // Inflates only when there is no recycled row to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_med_list, null);

                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.title_textview);
                holder.subTitle = (TextView) convertView
                        .findViewById(R.id.subtitle_textview);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MedData data = items.get(position);
            String summary = data.getComposit();
            // Compositions over 16 characters become their first 15 plus "...", so a 20-character
            // one shows 18 characters; one of exactly 16 is shown whole.
            if (summary.length() > 16) {
                summary = summary.substring(0, 15);
                summary = summary + "...";
            }
            // Row shows getChName as title, the shortened composition as subtitle and getHpCode as
            // content.
            holder.title.setText(data.getChName());
            holder.subTitle.setText(summary);
            holder.content.setText(data.getHpCode());

            return convertView;
        }
    }
}
