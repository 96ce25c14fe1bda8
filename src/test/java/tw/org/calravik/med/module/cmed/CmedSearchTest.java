package tw.org.calravik.med.module.cmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.calravik.med.AppTestSupport;
import tw.org.calravik.med.R;
import tw.org.calravik.med.config.AppConfig;
import tw.org.calravik.med.data.entity.MedData;
import tw.org.calravik.med.module.ap.CalculatorFragment;
import tw.org.calravik.med.module.ap.NavigationDrawerActivity;
import tw.org.calravik.med.module.emed.MedListFragment;

@RunWith(RobolectricTestRunner.class)
public class CmedSearchTest extends AppTestSupport {

	private List<String> codes(NavigationDrawerActivity page, int listId) {
		ListView list = (ListView) page.findViewById(listId);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			codes.add(((MedData) list.getAdapter().getItem(i)).getHpCode());
		}
		return codes;
	}

	private List<String> search(NavigationDrawerActivity page, String text) {
		((EditText) page.findViewById(R.id.edit_search)).setText(text);
		return codes(page, R.id.listView);
	}

	private NavigationDrawerActivity tap(NavigationDrawerActivity page, int listId, int position) {
		((ListView) page.findViewById(listId)).performItemClick(null, position, position);
		return openNext(page);
	}

	/** Presses the calculator's keys by their words and returns its display. */
	private String press(View calculator, String... keys) {
		for (String key : keys) {
			findButton(calculator, key).performClick();
		}
		return ((TextView) calculator.findViewById(R.id.calc_display)).getText().toString();
	}

	private static Button findButton(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private CalculatorFragment calculator(NavigationDrawerActivity page) {
		for (Object fragment : page.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CalculatorFragment) {
				return (CalculatorFragment) fragment;
			}
		}
		return null;
	}

	@Test
	public void codeTabAndNameTabMatchPrefixes() {
		NavigationDrawerActivity page = openPage(2);
		assertEquals("[1101, 1102, 2201]", codes(page, R.id.listView).toString());

		assertEquals("[1102, 2201]", search(page, "紅").toString());
		assertEquals("[1101, 1102]", search(page, "白").toString());
		assertEquals("[]", search(page, "樣").toString());

		page.findViewById(R.id.btn_tab_left).performClick();
		EditText edit = (EditText) page.findViewById(R.id.edit_search);
		assertEquals("請輸入藥品代碼", edit.getHint().toString());
		assertEquals("[]", search(page, "紅").toString());
		assertEquals("[1101, 1102]", search(page, "11").toString());

		NavigationDrawerActivity detail = tap(page, R.id.listView, 1);
		assertTrue(detail.mainFragment instanceof CmedContentFragment);
		assertEquals("清和散", detail.getTitle().toString());
		assertTrue(detail.getIntent().getBooleanExtra("show_cal", false));
	}

	@Test
	public void codeTabMatchesStoredCodesWithLetters() {
		startMain();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.DB_PATH + AppConfig.DB_CMED_NAME, null, 0);
		ContentValues code = new ContentValues();
		code.put("HP_CODE", "K2201");
		db.update("MEDICINE", code, "HP_CODE=?", new String[] { "2201" });
		db.close();

		NavigationDrawerActivity page = openPage(2);
		page.findViewById(R.id.btn_tab_left).performClick();
		assertEquals("[K2201]", search(page, "K22").toString());
	}

	@Test
	public void detailTogglesCalculatorAndOpensSameClass() {
		NavigationDrawerActivity detail = tap(openPage(2), R.id.listView, 0);
		Toolbar toolbar = (Toolbar) detail.findViewById(R.id.top_toolbar);
		assertTrue(toolbar.getMenu().findItem(R.id.action_cal).isVisible());

		shadowOf(detail).clickMenuItem(R.id.action_cal);
		shadowOf(Looper.getMainLooper()).idle();
		View calc = calculator(detail).getView();
		assertEquals("42", press(calc, "1", "2", "+", "3", "0", "="));
		shadowOf(detail).clickMenuItem(R.id.action_cal);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(calculator(detail));

		detail.findViewById(R.id.same_cls_btn).performClick();
		NavigationDrawerActivity sameClass = openNext(detail);
		assertTrue(sameClass.mainFragment instanceof MedListFragment);
		assertEquals("範例方劑類", sameClass.getTitle().toString());
		assertEquals("[1101, 1102]", codes(sameClass, R.id.listview).toString());
		NavigationDrawerActivity other = tap(sameClass, R.id.listview, 1);
		assertTrue(other.mainFragment instanceof CmedContentFragment);
		assertTrue(other.getIntent().getBooleanExtra("show_cal", false));
	}

	@Test
	public void rotationKeepsOnePageAndItsCalculator() {
		tap(openPage(2), R.id.listView, 0).toggleCalculator();
		shadowOf(Looper.getMainLooper()).idle();

		NavigationDrawerActivity detail = rotate();
		assertEquals(2, detail.getSupportFragmentManager().getFragments().size());
		assertTrue(detail.mainFragment.isAdded());
		shadowOf(detail).clickMenuItem(R.id.action_cal);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(calculator(detail));
		assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void calculatorRules() {
		NavigationDrawerActivity detail = tap(openPage(2), R.id.listView, 0);
		detail.toggleCalculator();
		shadowOf(Looper.getMainLooper()).idle();
		View calc = calculator(detail).getView();

		assertEquals("20", press(calc, "2", "+", "3", "×", "4", "="));
		assertEquals("0.5", press(calc, "C", ".", ".", "5"));
		assertEquals("1.5", press(calc, "+", "1", "="));
		assertEquals("8", press(calc, "9", "−", "1", "="));
		assertEquals("0.25", press(calc, "C", "1", "÷", "4", "="));
		assertEquals("錯誤", press(calc, "C", "1", "÷", "0", "="));
		assertEquals("0", press(calc, "C"));
		assertTrue(calc.isClickable());
	}
}
