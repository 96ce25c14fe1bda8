package tw.org.calravik.med.module.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.calravik.med.AppTestSupport;
import tw.org.calravik.med.R;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class BmListFragmentTest extends AppTestSupport {

	@Test
	public void topicOpensItsAssetPage() throws Exception {
		NavigationDrawerActivity page = openPage(3);
		ListView list = (ListView) page.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		NavigationDrawerActivity topic = openNext(page);

		assertTrue(topic.mainFragment instanceof BmContentFragment);
		assertEquals("範例監測主題二", topic.getTitle().toString());
		WebView web = (WebView) topic.findViewById(R.id.monitor_webview);
		assertEquals("file:///android_asset/bm_topic2.html", shadowOf(web).getLastLoadedUrl());
		topic.getAssets().open(topic.getIntent().getStringExtra("data")).close();
	}
}
