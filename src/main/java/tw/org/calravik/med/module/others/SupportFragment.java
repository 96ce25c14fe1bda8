/*
 * Shows the bundled support.html page in a WebView with zoom enabled, and handles Up navigation by
 * returning to MainActivity.
 */
package tw.org.calravik.med.module.others;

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

public class SupportFragment extends BaseFragment
{
	WebView mWebView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_support, container, false) ;	
		
		parentActivity.setTitle(R.string.title_support) ;
		
		mWebView = (WebView)view.findViewById(R.id.support_webview);

		WebSettings websettings = mWebView.getSettings();
		// setSupportZoom allows zooming at all, and setBuiltInZoomControls adds the WebView's own
		// pinch and zoom controls.
		websettings.setSupportZoom(true); 
		websettings.setBuiltInZoomControls(true);
	    
		mWebView.loadUrl("file:///android_asset/support.html");
		    
		return view ;
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) 
	{
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Home brings MainActivity forward with CLEAR_TOP and finishes the host. Other items return
	 * false.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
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
}
