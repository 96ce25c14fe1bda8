package tw.org.calravik.med.module.emed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.calravik.med.AppTestSupport;
import tw.org.calravik.med.R;
import tw.org.calravik.med.data.entity.MedClassData;
import tw.org.calravik.med.data.entity.MedData;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class MedSearchTest extends AppTestSupport {

	private ListView list(NavigationDrawerActivity page) {
		return (ListView) page.findViewById(R.id.listview);
	}

	private void search(NavigationDrawerActivity page, String text) {
		((EditText) page.findViewById(R.id.edit_search)).setText(text);
	}

	/** Taps a row and opens the page it asks for. */
	private NavigationDrawerActivity tap(NavigationDrawerActivity page, int position) {
		list(page).performItemClick(null, position, position);
		return openNext(page);
	}

	private List<String> enNames(NavigationDrawerActivity page) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(page).getAdapter().getCount(); i++) {
			Object item = list(page).getAdapter().getItem(i);
			names.add(item instanceof MedData ? ((MedData) item).getEnName() : ((MedClassData) item).getEnName());
		}
		return names;
	}

	private NavigationDrawerActivity openDetail(String enName) {
		NavigationDrawerActivity names = openPage(0);
		return tap(names, enNames(names).indexOf(enName));
	}

	/** Group titles and values of the detail page, in order; the photo group's value is its width. */
	private List<String> fields(NavigationDrawerActivity detail) {
		ExpandableListView view = (ExpandableListView) detail.findViewById(R.id.expand_listview);
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		List<String> fields = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			View group = adapter.getGroupView(i, true, null, view);
			View child = adapter.getChildView(i, 0, true, null, view);
			fields.add(((TextView) group.findViewById(R.id.title_textview)).getText().toString());
			if (i == 0) {
				ImageView photo = (ImageView) child.findViewById(R.id.imageView);
				fields.add("width " + ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
			} else {
				fields.add(((TextView) child.findViewById(R.id.subtitle_textview)).getText().toString());
			}
		}
		return fields;
	}

	@Test
	public void nameSearchFiltersAsYouTypeAndOpensDetail() {
		NavigationDrawerActivity page = openPage(0);
		assertEquals("[Fictamol 500mg, Mockogel, Placebin 10mg, Vitasample C]", enNames(page).toString());

		search(page, "MOCK");
		assertEquals("[Mockogel]", enNames(page).toString());
		search(page, "維生素");
		assertEquals("[Vitasample C]", enNames(page).toString());
		View row = list(page).getAdapter().getView(0, null, list(page));
		assertEquals("A004", ((TextView) row.findViewById(R.id.content_textview)).getText().toString());

		NavigationDrawerActivity detail = tap(page, 0);
		assertTrue(detail.mainFragment instanceof MedContentFragment);
		assertEquals("Vitasample C", detail.getTitle().toString());
		assertEquals(0, detail.menuIndex);
	}

	@Test
	public void classSearchOpensLevel2ClassesOrTheClassMedicines() {
		NavigationDrawerActivity page = openPage(1);
		assertEquals("[Sample Pain Class, Sample Vitamin Class]", enNames(page).toString());
		search(page, "維生素");
		NavigationDrawerActivity meds = tap(page, 0);
		assertTrue(meds.mainFragment instanceof MedListFragment);
		assertEquals("MED", meds.getIntent().getStringExtra("db_type"));
		assertEquals("[Vitasample C]", enNames(meds).toString());

		search(page, "");
		NavigationDrawerActivity sub = tap(page, 0);
		assertTrue(sub.mainFragment instanceof SubClassListFragment);
		assertEquals("範例止痛類", sub.getTitle().toString());
		assertEquals("[Sample Oral Subclass, Sample Topical Subclass]", enNames(sub).toString());

		meds = tap(sub, 0);
		assertTrue(meds.mainFragment instanceof MedListFragment);
		assertEquals("範例口服類", meds.getTitle().toString());
		assertEquals("[Fictamol 500mg, Placebin 10mg]", enNames(meds).toString());
		assertTrue(tap(meds, 1).mainFragment instanceof MedContentFragment);
	}

	@Test
	public void detailShowsFieldsLocalPhotoLicenceAndSameClass() {
		NavigationDrawerActivity detail = openDetail("Fictamol 500mg");

		List<String> fields = fields(detail);
		assertEquals("[藥物圖片, width 160, 藥品名, Fictamol 500mg, 中文名, 虛構錠]", fields.subList(0, 6).toString());
		assertTrue(fields.contains("院內碼") && fields.contains("A001"));
		assertFalse(fields.contains("針劑給藥注意事項"));
		assertFalse(detail.getSupportFragmentManager().getFragments().isEmpty());

		View licence = detail.findViewById(R.id.imit_btn);
		assertEquals(View.VISIBLE, licence.getVisibility());
		licence.performClick();
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.fda.gov.tw/MLMS/H0001D3.aspx?LicId=SAMPLE-001", browser.getDataString());

		detail.findViewById(R.id.same_cls_btn).performClick();
		NavigationDrawerActivity sameClass = openNext(detail);
		assertTrue(sameClass.mainFragment instanceof MedListFragment);
		assertEquals("[Fictamol 500mg, Placebin 10mg]", enNames(sameClass).toString());
		assertFalse(sameClass.findViewById(R.id.action_cal) != null);
	}

	@Test
	public void detailWithoutLicenceOrLocalPhotoHidesButtonAndShowsPlaceholder() {
		NavigationDrawerActivity detail = openDetail("Placebin 10mg");

		assertEquals(View.GONE, detail.findViewById(R.id.imit_btn).getVisibility());
		assertEquals("width 120", fields(detail).get(1));
		assertFalse(fields(detail).contains("禁忌"));
	}
}
