/*
 * A four-function calculator whose keys are found by walking the inflated layout, so each Button
 * is wired to onClick and told apart only by its label. Digits build the string input, and an
 * operator or "=" folds that number into result using the operator pending from before. Entries
 * therefore chain left to right with no precedence: 2 + 3 × 4 = gives (2 + 3) × 4 = 20. "C" resets
 * all three fields.
 */
package tw.org.calravik.med.module.ap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tw.org.calravik.med.R;

/**
 * 計算機：四則運算，蓋在目前頁面之上 (NavigationDrawerActivity.toggleCalculator)
 */
public class CalculatorFragment extends BaseFragment implements View.OnClickListener {

	private TextView display;
	/** 輸入中的數字，空字串代表尚未輸入 */
	private String input = "";
	/**
	 * Running total; it holds a meaningful value only once an operator or "=" has taken a number.
	 */
	private double result;
	/** 待運算的運算子 (+ − × ÷)，null 代表沒有 */
	private String operator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_calculator, container, false);
		display = (TextView) view.findViewById(R.id.calc_display);
		bindButtons(view);
		return view;
	}

	/** Every button of the layout is a key, read by its text. */
	private void bindButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				bindButtons((ViewGroup) child);
			} else if (child instanceof Button) {
				child.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		String key = ((Button) v).getText().toString();
		if (key.equals("C")) {
			input = "";
			result = 0;
			operator = null;
			display.setText("0");
		} else if (key.equals(".") || Character.isDigit(key.charAt(0))) {
			// A second decimal point in one number is ignored, and a leading point becomes "0.",
			// so typing . then 5 shows 0.5.
			if (key.equals(".") && input.contains(".")) {
				return;
			}
			input = (input.length() == 0 && key.equals(".")) ? "0." : input + key;
			display.setText(input);
		} else {
			// An operator or "=": the pending operation takes the number typed so far.
			if (input.length() > 0) {
				double value = Double.parseDouble(input);
				result = operator == null ? value : calculate(result, operator, value);
				input = "";
			}
			operator = key.equals("=") ? null : key;
			display.setText(format(result));
		}
	}

	private static double calculate(double left, String op, double right) {
		switch (op) {
		case "+":
			return left + right;
		case "−":
			return left - right;
		case "×":
			return left * right;
		default:
			// Any operator not matched above, "÷" among them, divides; dividing by zero gives an
			// infinity that format shows as the error text.
			return left / right;
		}
	}

	private static String format(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "錯誤";
		}
		// Whole values print without a fraction, so 20.0 shows as 20, while 2.5 stays 2.5.
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
