/*
 * Checks the loan calculator on the More screen. A unit price and an area give a result dialog
 * whose text views and month list the tests read. The cases are equal payments at the preset rate,
 * equal principal at an own rate, and each refused input.
 */
package com.welvefen.houses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CalculatorTest extends AppTestCase {

	/**
	 * More row 1; choose settles, so the click before it needs no settle of its own.
	 */
	private void openCalculator() {
		main.findViewById(R.id.ButtonMore).performClick();
		choose(R.id.ListViewMore, 1);
		type(R.id.untiPrice_EditText, "20000");
		type(R.id.area_EditText, "100");
	}

	private String result(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	@Test
	public void equalPaymentsAtThePresetRate() {
		openCalculator();
		click(R.id.reckon_Button);

		// 20000 × 100 = 2000000. Of that, 1600000 is financed and 400000, one fifth, is the first
		// payment, spread over 60 months.
		assertEquals("2000000.0元", result(R.id.amount_TextView));
		assertEquals("1600000.0元", result(R.id.financeAmount_TextView));
		// 60 × 31493.53 = 1889611.8, shown as 1889612; less the 1600000 financed, that leaves
		// 289612 of interest.
		assertEquals("1889612.0元", result(R.id.totalAmount_TextView));
		assertEquals("289612.0元", result(R.id.accrualAmount_TextView));
		assertEquals("400000.0元", result(R.id.first_TextView));
		assertEquals("60.0 月", result(R.id.month_TextView));
		ListView months = (ListView) dialog().findViewById(R.id.average_ListView);
		// Equal payments list a single row, the monthly amount.
		assertEquals(1, months.getAdapter().getCount());
		assertTrue(((String) months.getAdapter().getItem(0)).startsWith("31493.53"));
	}

	@Test
	public void aResultClosedWithBackIsNotListedWithTheNext() {
		openCalculator();
		click(R.id.reckon_Button);
		dialog().onBackPressed();
		settle();

		type(R.id.untiPrice_EditText, "15500");
		type(R.id.area_EditText, "60");
		((RadioButton) view(R.id.user_RadioButton)).setChecked(true);
		type(R.id.userInterestRate_EditText01, "6.75");
		click(R.id.reckon_Button);
		ListView months = (ListView) dialog().findViewById(R.id.average_ListView);
		// Still one row, so the result closed with back was not added to this list.
		assertEquals(1, months.getAdapter().getCount());
		assertTrue(((String) months.getAdapter().getItem(0)).startsWith("14644.49"));
	}

	@Test
	public void equalPrincipalAtAnOwnRate() {
		openCalculator();
		((RadioButton) view(R.id.Method2_RadioButton)).setChecked(true);
		((RadioButton) view(R.id.user_RadioButton)).setChecked(true);
		type(R.id.userInterestRate_EditText01, "5");
		click(R.id.reckon_Button);

		// 1600000 / 60 = 26666.67 of principal a month, plus 5% / 12 on the balance, so month 1
		// pays 26666.67 + 6666.67 = 33333. Total interest is 6666.67 × 30.5 = 203333, giving
		// 1803333.
		assertEquals("1803333.0元", result(R.id.totalAmount_TextView));
		ListView months = (ListView) dialog().findViewById(R.id.average_ListView);
		assertEquals(60, months.getAdapter().getCount());
		assertEquals("第1月: 33333.0",
				((TextView) months.getAdapter().getView(0, null, months)).getText().toString());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void eachEmptyFieldHasItsToast() {
		openCalculator();
		type(R.id.untiPrice_EditText, "");
		type(R.id.area_EditText, "");
		click(R.id.reckon_Button);
		// Both toasts show, so an empty price does not stop the area check.
		assertTrue(ShadowToast.showedToast("请输入单价"));
		assertTrue(ShadowToast.showedToast("请输入面积"));

		((RadioButton) view(R.id.user_RadioButton)).setChecked(true);
		type(R.id.untiPrice_EditText, "20000");
		type(R.id.area_EditText, "100");
		click(R.id.reckon_Button);
		assertEquals("请输入利率", toast());

		// A lone dot is not empty yet is no number, and it ends in 计算失败.
		type(R.id.userInterestRate_EditText01, ".");
		click(R.id.reckon_Button);
		assertEquals("计算失败", toast());
		type(R.id.userInterestRate_EditText01, "5");
		type(R.id.untiPrice_EditText, ".");
		click(R.id.reckon_Button);
		assertEquals("计算失败", toast());
	}
}
