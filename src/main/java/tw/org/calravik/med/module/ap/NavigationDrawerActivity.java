/*
 * Runs one screen of the app: a toolbar, a content frame holding the page passed in by the
 * launching Intent, a right-hand drawer of six menu buttons, and an optional calculator page added
 * into the same frame. onCreate reads the "fragment", "menu_index" and "show_cal" extras. On first
 * creation it adds the page; after recreation it finds the page and the calculator again by their
 * tags. It then builds the drawer rows that CustomAdapter renders. Tapping a row calls showPage,
 * which starts a new instance of this activity carrying the chosen page. The list and calculator
 * toolbar actions share isCalculatorOpen, and each one closes the other before toggling its own.
 */
package tw.org.calravik.med.module.ap;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.calravik.med.R;
import tw.org.calravik.med.module.bm.BmListFragment;
import tw.org.calravik.med.module.cmed.CmedListFragment;
import tw.org.calravik.med.module.emed.ClassListFragment;
import tw.org.calravik.med.module.emed.NameListFragment;
import tw.org.calravik.med.module.others.ContactFragment;
import tw.org.calravik.med.module.others.NewsListFragment;

public class NavigationDrawerActivity extends BaseActivity{

	public DrawerLayout drawerLayout;
	public ListView drawerList;
	private CustomAdapter adapter;
	/**
	 * Tracks whether calFragment is currently added under the tag "calculator". toggleCalculator
	 * flips it, and onCreate derives it again after recreation.
	 */
	private boolean isCalculatorOpen;
	private ArrayList<HashMap<String, Integer>> items;
	/**
	 * The page in the content frame, tagged "main". It comes from the "fragment" extra on first
	 * creation and from the fragment manager after recreation.
	 */
	public BaseFragment mainFragment;
	/**
	 * Controls whether the calculator menu action is visible. The resource flag below can force it
	 * off even when the extra asks for it.
	 */
	private boolean showCal;
	/**
	 * Drawer position that produced this page, 0 when the extra is absent. Pages opened from here
	 * read it to pass it on.
	 */
	public int menuIndex;
	private CalculatorFragment calFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_navigation_drawer);
	        
	    Toolbar toolbar = (Toolbar)findViewById(R.id.top_toolbar);
	    toolbar.setBackgroundColor(getResources().getColor(R.color.tool_bar_color));
	    toolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
	    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
	        @Override
	        public boolean onMenuItemClick(MenuItem menuItem){
	            return true;
	        }
	    });
	    
	    setSupportActionBar(toolbar);
	    
	    // The home button finishes this activity; see onOptionsItemSelected.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
	  
        // Get Intents
	    mainFragment = (BaseFragment) getIntent().getSerializableExtra("fragment");
	    menuIndex = getIntent().getIntExtra("menu_index", 0);
	    showCal = getIntent().getBooleanExtra("show_cal", false);
	    
	    // Calculator can be disabled by a resource flag
	    if (getResources().getBoolean(R.bool.calc_disabled)){
	    	showCal = false;
	    }
	    
	    // set main fragment; a recreated activity (after a rotation) gets its pages back from the
	    // fragment manager instead.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only the first creation adds the page. After recreation the fragment manager already
        // restores both tagged fragments, so adding again would stack a second copy of the page.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content_frame, mainFragment, "main");
            fragmentTransaction.commit();
        } else {
            mainFragment = (BaseFragment) fragmentManager.findFragmentByTag("main");
            calFragment = (CalculatorFragment) fragmentManager.findFragmentByTag("calculator");
            // The calculator counts as open exactly when a fragment tagged "calculator" survived
            // recreation.
            isCalculatorOpen = calFragment != null;
        }
        
        // drawer icons
        items = new ArrayList<HashMap<String, Integer>>();
        
        // Each drawer row is a map. "index" is the showPage case it opens, "icon" is a drawable
        // resource and "text" is a string resource. List order is display order, so the first row
        // is name search and opens case 0.
        HashMap<String, Integer> item1 = new HashMap<String, Integer>();
        item1.put("index", 0);
        item1.put("icon", R.drawable.ic_menu_btn1);
        item1.put("text", R.string.function_name_search);
        items.add(item1);
        
        HashMap<String, Integer> item2 = new HashMap<String, Integer>();
        item2.put("index", 1);
        item2.put("icon", R.drawable.ic_menu_btn3);
        item2.put("text", R.string.function_class_search);
        items.add(item2);
        
        HashMap<String, Integer> item3 = new HashMap<String, Integer>();
        item3.put("index", 2);
        item3.put("icon", R.drawable.ic_menu_btn5);
        item3.put("text", R.string.function_cmed_search);
        items.add(item3);
        
        HashMap<String, Integer> item4 =  new HashMap<String, Integer>();
        item4.put("index", 3);
        item4.put("icon", R.drawable.ic_menu_btn4);
        item4.put("text", R.string.function_blood_monitor);
        items.add(item4);

        HashMap<String, Integer> item5 = new HashMap<String, Integer>();
        item5.put("index", 4);
        item5.put("icon", R.drawable.ic_menu_btn6);
        item5.put("text", R.string.function_knowledge);
        items.add(item5);
        
        HashMap<String, Integer> item6 = new HashMap<String, Integer>();
        item6.put("index", 5);
        item6.put("icon", R.drawable.ic_menu_btn7);
        item6.put("text", R.string.function_contact);
        items.add(item6);
        
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        
	    // The drawer pane is this ListView, so drawerList is also the view that openDrawer,
	    // closeDrawer and isDrawerOpen act on.
	    drawerList = (ListView )findViewById(R.id.right_drawer);
	    adapter = new CustomAdapter();
	    drawerList.setAdapter(adapter);
	}
	
	@Override
	public void setTitle(CharSequence title){
		super.setTitle(title);
		// Also sets the toolbar's title, so fragments that call setTitle change the visible bar.
		getSupportActionBar().setTitle(title);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.navigation_drawer, menu);
	    MenuItem item = menu.findItem(R.id.action_cal);
	    // When showCal is false, the calculator action is inflated but hidden.
	    item.setVisible(showCal);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	    switch(id) {
		    case android.R.id.home:
		    	finish();
		 	break;
		 	
		 	case R.id.action_list:
		 		// The list action first closes the calculator if it is open, then opens or closes
		 		// the drawer.
		 		if (isCalculatorOpen ){
					toggleCalculator();
				}
				toggleDrawer();
		    break;
		    
		    case R.id.action_cal:
		    	// The calculator action closes the drawer first, then toggles the calculator.
		    	drawerLayout.closeDrawer(drawerList);
		    	toggleCalculator();
	        break;
		}
	    
	    return true;
	}
	
	/**
	 * Removes calFragment, or adds a new CalculatorFragment over the main page in the same
	 * content_frame. It is tagged "calculator" so onCreate can find it after recreation. Each open
	 * builds a fresh instance.
	 */
	public void toggleCalculator(){
		if (isCalculatorOpen){ // close calculator
			FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        fragmentTransaction.remove(calFragment);
	        fragmentTransaction.commit();
	        isCalculatorOpen = false;
		}else{ // open calculator
			FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        calFragment = new CalculatorFragment();
            fragmentTransaction.add(R.id.content_frame, calFragment, "calculator");
            fragmentTransaction.commit();
            isCalculatorOpen = true;
		}
	}
	
	public void toggleDrawer(){
		if(drawerLayout.isDrawerOpen(drawerList)){
			drawerLayout.closeDrawer(drawerList);
    	}else{
    		drawerLayout.openDrawer(drawerList);
    	}
	}
	
	/**
	 * Maps drawer index 0 to 5 to a new page and starts another NavigationDrawerActivity with it
	 * as "fragment" and the index as "menu_index". This activity stays on the back stack. Any
	 * other id builds no fragment, so nothing starts. "show_cal" is not set, so the opened page
	 * hides the calculator action.
	 */
	public void showPage(int id){
		Intent intent = new Intent(this, NavigationDrawerActivity.class);
		BaseFragment fragment = null;
		switch (id) {
			case 0:
				fragment = new NameListFragment();
				break;
			case 1:
				fragment = new ClassListFragment();
				break;
			case 2:
				fragment = new CmedListFragment();
				break;
			case 3:
				fragment = new BmListFragment();
				break;
			case 4:
				fragment = new NewsListFragment();
				break;
			case 5:
				fragment = new ContactFragment();
				break;
		}
		
		if (fragment != null){
			// The fragment travels as a Serializable extra, and onCreate casts it back to
			// BaseFragment.
			intent.putExtra("fragment", fragment);
			intent.putExtra("menu_index", id);
			startActivity(intent);
		}
	}
	
	/**
	 * Renders items as one button per row. The row id is simply the position.
	 */
	private class CustomAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    ViewHolder holder;
		    // A row is inflated once and its button is cached in a ViewHolder tag, so recycled
		    // rows skip findViewById.
		    if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.item_menu, null);
		        holder = new ViewHolder();
		        holder.menu_btn = (Button)convertView.findViewById(R.id.menu_btn);
		        convertView.setTag(holder);
		    }else{
		        holder = (ViewHolder) convertView.getTag();
		    }
		    // Captured as final so the listener opens this row's page. The listener is set again
		    // on every bind because a recycled view may now show a different row.
		    final HashMap<String, Integer> data=items.get(position);
		    
		    holder.menu_btn.setText(data.get("text"));
		    Drawable drawableLeft = getResources().getDrawable(data.get("icon"));
		    holder.menu_btn.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
		    
            // set OnClickListener
            View.OnClickListener listener = new View.OnClickListener() {   
                
                @Override
                public void onClick(View view) {
                    // Close drawer
                	toggleDrawer();
                	showPage(data.get("index"));
                }
            };
            
            holder.menu_btn.setOnClickListener(listener);
            
		    return convertView;
		}
		
		private class ViewHolder{
		    Button menu_btn;
		}
		
	}
}
