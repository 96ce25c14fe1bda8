/*
 * Shows a bundled asset page in a zoomable WebView. The title and the asset path come from the
 * host activity's "title" and "data" extras, and the Up button returns to MainActivity.
 */
package tw.org.calravik.med.module.bm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import tw.org.calravik.med.R;
import tw.org.calravik.med.module.ap.BaseFragment;
import tw.org.calravik.med.module.ap.MainActivity;

public class BmContentFragment extends BaseFragment {
	
	WebView mWebView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_bm_content, container, false);
		
		String title = parentActivity.getIntent().getStringExtra("title");
		String data = parentActivity.getIntent().getStringExtra("data");
		parentActivity.setTitle(title);
		
		mWebView = (WebView) view.findViewById(R.id.monitor_webview);
		
		WebSettings websettings = mWebView.getSettings();
		websettings.setSupportZoom(true); //Support "pinch" zoom
		websettings.setBuiltInZoomControls(true); //Show native zoom control "+  -"
				
		String uri = "file:///android_asset/" + data;
		mWebView.loadUrl(uri);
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
		        // Up button: go back to the main activity, clearing the activities above it
		        Intent upIntent = new Intent(parentActivity, MainActivity.class);
		        // CLEAR_TOP closes the activities above an existing MainActivity and brings it
		        // forward. finish also ends this host activity.
		        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(upIntent);
		        parentActivity.finish();

		        result = true;
		        break;
		}
		
	    // Any item other than home returns false, leaving it for other handlers.
	    return result;
	}
}
