/*
 * Mortgage calculator screen shown inside MainMenuActivity, whose shared title bar and back button
 * it takes over. The user enters unit price and area and picks a loan percentage, a term, a rate
 * source (preset spinner or typed rate) and a repayment method. The button checks that the fields
 * are not empty, then starts a CalcultorThread. Its background step calls calcultor, which stores
 * totals in fields and monthly payments in averageList. Its UI step passes a CalcultorAdapter over
 * that list to showDialog. Those fields and averageList are shared by the calculation, the adapter
 * and the dialog, so they always reflect only the latest run.
 */
package com.welvefen.houses.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 贷款计算器
 * 
 */
public class CalcultorActivity extends ActivityGroup {
	Spinner percentS, yearsS, accrualS;
	TextView unitTV, userTV;
	EditText unitPriceET, areaET, userET;

	RadioButton methodRB1, methodRB2, systemRB, userRB, businessRB, publicRB;
	Button reckonBtn;
	/**
	 * Annual rate in percent used by the last calculation, taken from businessD/publicD or from
	 * the typed field.
	 */
	double interestRate;
	/**
	 * Preset annual rates in percent, written by the accrual spinner listener; they stay 0 until a
	 * selection arrives.
	 */
	double businessD, publicD;
	/**
	 * Results written by calcultor and read by showDialog: total price, loan amount, number of
	 * months and the equal-payment monthly amount.
	 */
	double amount, financeAmount, month, average;
	/**
	 * Total repaid, interest (total minus loan) and down payment (price minus loan).
	 */
	double totalAmount, accrualAmount, first;

	String percents[], years[], accreal[];
	/**
	 * Monthly payment strings from the last run: one entry for equal payments, one per month for
	 * equal principal. CalcultorAdapter reads this list directly.
	 */
	List<String> averageList = new ArrayList<String>();

	String titleName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);

		percents = getResources().getStringArray(R.array.percents);
		years = getResources().getStringArray(R.array.years);
		accreal = getResources().getStringArray(R.array.accreal);

		titleName = "房贷计算器";

		// The title bar and buttons belong to the hosting MainMenuActivity and are reached through
		// its static fields, so this screen must run inside that host.
		MainMenuActivity.titleTextView.setText(titleName);
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		// Back replaces the host's body with MoreActivity's window, started in the host's local
		// activity manager under the id "buildingmap" with CLEAR_TOP.
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance,
						MoreActivity.class);

				View view = MainMenuActivity.instance.getLocalActivityManager()
						.startActivity("buildingmap",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody.addView(view);
			}
		});
		// -------init layout-------
		findView();

		// findView must run first, because initData and setLisener use the widgets it looks up.
		// initData checks the default radios before setLisener attaches listeners, so those
		// listeners do not run for the defaults.
		initData();

		setLisener();
	}

	/**
	 * 初始化 控件
	 */
	public void findView() {
		// Each cast assumes the layout element with that id has the matching widget type;
		// otherwise a ClassCastException is thrown here.
		methodRB1 = (RadioButton) findViewById(R.id.Method1_RadioButton);
		methodRB2 = (RadioButton) findViewById(R.id.Method2_RadioButton);
		systemRB = (RadioButton) findViewById(R.id.system_RadioButton);
		userRB = (RadioButton) findViewById(R.id.user_RadioButton);
		businessRB = (RadioButton) findViewById(R.id.business_RadioButton);
		publicRB = (RadioButton) findViewById(R.id.public_RadioButton);

		percentS = (Spinner) findViewById(R.id.percent_Spinner);
		yearsS = (Spinner) findViewById(R.id.years_Spinner);
		accrualS = (Spinner) findViewById(R.id.accrual_Spinner04);

		unitPriceET = (EditText) findViewById(R.id.untiPrice_EditText);
		areaET = (EditText) findViewById(R.id.area_EditText);
		userET = (EditText) findViewById(R.id.userInterestRate_EditText01);

		unitTV = (TextView) findViewById(R.id.unit_TextView01);
		userTV = (TextView) findViewById(R.id.user_TextView07);

		reckonBtn = (Button) findViewById(R.id.reckon_Button);
	}

	public void initData() {
		// Defaults are equal monthly payments, business loan and preset rate.
		methodRB1.setChecked(true);
		businessRB.setChecked(true);
		systemRB.setChecked(true);
		// ---------set adapter-----
		// 可选贷款%
		ArrayAdapter<String> percentAdapter = new ArrayAdapter<String>(
				MainMenuActivity.instance, R.layout.myspinner_dropdown,
				R.id.text1, percents);
		percentAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
		percentS.setAdapter(percentAdapter);
		// 可选贷款年限
		ArrayAdapter<String> yearsAdapter = new ArrayAdapter<String>(
				MainMenuActivity.instance, R.layout.myspinner_dropdown,
				R.id.text1, years);
		yearsAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
		yearsS.setAdapter(yearsAdapter);
		// 可选利率
		ArrayAdapter<String> accrealAdapter = new ArrayAdapter<String>(
				MainMenuActivity.instance, R.layout.myspinner_dropdown,
				R.id.text1, accreal);
		yearsAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
		accrualS.setAdapter(accrealAdapter);

		// Positions 0 to 6 each set a pair of annual percentage rates for the business and public
		// loans; any other position leaves both unchanged. calcultor reads them only when it runs,
		// so the rate used is the one selected at that moment.
		accrualS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println(position);
				switch (position) {
				case 0:
					businessD = 6.75;
					publicD = 4.05;
					break;
				case 1:
					businessD = 6.14;
					publicD = 4.05;
					break;
				case 2:
					businessD = 5.22;
					publicD = 4.05;
					break;
				case 3:
					businessD = 6.53;
					publicD = 3.87;
					break;
				case 4:
					businessD = 5.94;
					publicD = 3.87;
					break;
				case 5:
					businessD = 5.05;
					publicD = 3.87;
					break;
				case 6:
					businessD = 4.16;
					publicD = 3.87;
					break;
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ---------------------
	}

	/**
	 * 计算
	 * 
	 * @param unitPrice
	 * @param area
	 */
	public void calcultor(double unitPrice, double area) {
		// Each calculation lists only its own monthly payments.
		averageList.clear();

		// 获取房贷 可选贷款比例

		String percentString = percentS.getSelectedItem().toString();

		// The selected text must contain "%". The number before it is a percentage, so "70%" gives
		// 70 / 100 = 0.7.
		int index = percentString.indexOf("%");
		String tempStr = percentString.substring(0, index);

		System.out.println(tempStr);

		double percent = Double.parseDouble(tempStr) / 100;
		// 获得房型总价
		amount = unitPrice * area;
		// 获得贷款额
		financeAmount = amount * percent;

		// 获取 可选贷款年限

		String yearsString = yearsS.getSelectedItem().toString();

		// The term works the same way: the text before "年" is the number of years, so "20年" gives
		// 20 and month 240.
		index = yearsString.indexOf("年");
		tempStr = yearsString.substring(0, index);
		double years = Double.valueOf(tempStr);

		month = years * 12.0000;

		// With preset rates, the loan type picks the rate. If neither type radio is checked,
		// interestRate keeps its previous value.
		if (systemRB.isChecked()) {
			if (businessRB.isChecked()) {
				interestRate = businessD;
			}
			if (publicRB.isChecked()) {
				interestRate = publicD;
			}
		}

		if (userRB.isChecked()) {

			String userR = userET.getText().toString();
			// Non-numeric text throws NumberFormatException here; the task reports it as a failure.
			interestRate = Double.valueOf(userR);
		}

		// Equal monthly payments. For example, 100000 over 12 months at 6 gives monthRate 0.005, b
		// ≈ 1.0617 and average ≈ 8606.6. A rate of 0 makes b - 1 zero, so the loan is then split
		// evenly over the months.
		if (methodRB1.isChecked()) {
			// A=贷款本金×[月利率×(1+月利率)^还款月数]÷[(1+月利率)^还款月数-1]
			double monthRate = (interestRate / 12 / 100);
			double b = Math.pow((1 + monthRate), month);

			average = monthRate == 0 ? financeAmount / month
					: (financeAmount * (monthRate * b) / (b - 1));
			averageList.add(Double.toString(average));

			// Totals derive from the single monthly amount. For the 100000 over 12 months example,
			// the total is about 103279 and the interest about 3279.
			totalAmount = average * month;
			accrualAmount = totalAmount - financeAmount;
			// Down payment: a price of 1000000 at 70% gives a loan of 700000 and first = 300000.
			first = amount - financeAmount;
		}
		// Equal principal: each month repays loan / months plus interest on the balance still
		// owed, so payments fall month by month.
		if (methodRB2.isChecked()) {

			double monthCapital = financeAmount / month;
			double monthRate = interestRate / 12 / 100;

			totalAmount = 0;
			for (int i = 0; i < month; i++) {
				// Month i (counting from 0) pays interest on financeAmount - i * monthCapital. For
				// example, 120000 over 12 months at 6 gives 10600, then 10550, and 3900 interest
				// in total.
				double monthTotal = monthCapital + (financeAmount - i * monthCapital) * monthRate;
				// Each list entry is rounded for display, while totalAmount sums the unrounded
				// values.
				averageList.add(Double.toString(Math.round(monthTotal)));
				totalAmount += monthTotal;
			}

			accrualAmount = totalAmount - financeAmount;
			first = amount - financeAmount;
		}

	}

	/**
	 * 监听器
	 */
	public void setLisener() {
		// Before the calculation starts, empty fields are reported with one toast each. Text that
		// is non-empty but not numeric shows the calcultorFail toast.
		reckonBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The preset-rate path needs only price and area; a parse error in either goes
					// to the catch below.
					if (systemRB.isChecked()) {
						if (!unitPriceET.getText().toString().equals("")
								&& !areaET.getText().toString().equals("")) {
							double unitPrice = Double.parseDouble(unitPriceET
									.getText().toString());
							double area = Double.parseDouble(areaET.getText()
									.toString());
							CalcultorThread thread = new CalcultorThread(
									MainMenuActivity.instance);

							// A new task is made on every click because an AsyncTask can execute
							// only once.
							thread.execute(unitPrice, area);
						} else {
							if (unitPriceET.getText().toString().equals("")) {
								Toast.makeText(MainMenuActivity.instance,
										MainMenuActivity.instance
												.getText(R.string.inputPrice), Toast.LENGTH_SHORT)
										.show();
							}
							if (areaET.getText().toString().equals("")) {
								Toast.makeText(MainMenuActivity.instance,
										MainMenuActivity.instance
												.getText(R.string.inputArea), Toast.LENGTH_SHORT)
										.show();
							}
						}

					}
					// The typed-rate path also requires the rate field to be non-empty. Its
					// numeric parse happens later, in calcultor on the task's thread, where a
					// failure makes the task return null and show the failure toast.
					if (userRB.isChecked()) {

						if (!unitPriceET.getText().toString().equals("")
								&& !areaET.getText().toString().equals("")
								&& !userET.getText().toString().equals("")) {
							double unitPrice = Double.parseDouble(unitPriceET
									.getText().toString());
							double area = Double.parseDouble(areaET.getText()
									.toString());
							CalcultorThread thread = new CalcultorThread(
									MainMenuActivity.instance);

							thread.execute(unitPrice, area);
						} else {
							if (unitPriceET.getText().toString().equals("")) {
								Toast.makeText(MainMenuActivity.instance,
										MainMenuActivity.instance
												.getText(R.string.inputPrice), Toast.LENGTH_SHORT)
										.show();
							}
							if (areaET.getText().toString().equals("")) {
								Toast.makeText(MainMenuActivity.instance,
										MainMenuActivity.instance
												.getText(R.string.inputArea), Toast.LENGTH_SHORT)
										.show();
							}
							if (userET.getText().toString().equals("")) {
								Toast.makeText(MainMenuActivity.instance,
										MainMenuActivity.instance
												.getText(R.string.inputA), Toast.LENGTH_SHORT)
										.show();

							}
						}
					}
				} catch (NumberFormatException e) {
					Toast.makeText(MainMenuActivity.instance,
							MainMenuActivity.instance.getText(R.string.calcultorFail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Choosing preset rates hides the typed-rate label, unit and field and shows the rate
		// spinner; userRB's listener does the reverse. Each radio also swaps its own checked or
		// unchecked drawable.
		systemRB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							userTV.setVisibility(View.GONE);
							unitTV.setVisibility(View.GONE);
							userET.setVisibility(View.GONE);
							accrualS.setVisibility(View.VISIBLE);

							systemRB.setButtonDrawable(R.drawable.checked);
						} else {
							systemRB.setButtonDrawable(R.drawable.unchecked);

						}
					}
				});
		userRB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							userTV.setVisibility(View.VISIBLE);
							unitTV.setVisibility(View.VISIBLE);
							userET.setVisibility(View.VISIBLE);
							accrualS.setVisibility(View.GONE);

							userRB.setButtonDrawable(R.drawable.checked);
						} else {
							userRB.setButtonDrawable(R.drawable.unchecked);

						}
					}
				});

		// The remaining listeners only swap the button drawable to match the checked state.
		methodRB1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							methodRB1.setButtonDrawable(R.drawable.checked);
						} else {
							methodRB1.setButtonDrawable(R.drawable.unchecked);

						}
					}
				});
		methodRB2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							methodRB2.setButtonDrawable(R.drawable.checked);
						} else {
							methodRB2.setButtonDrawable(R.drawable.unchecked);

						}
					}
				});

		businessRB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							businessRB.setButtonDrawable(R.drawable.checked);
						} else {
							businessRB.setButtonDrawable(R.drawable.unchecked);

						}
					}
				});
		publicRB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							publicRB.setButtonDrawable(R.drawable.checked);
						} else {
							publicRB.setButtonDrawable(R.drawable.unchecked);

						}
					}
				});

	}

	/**
	 * 
	 * 显示计算结果
	 * 
	 */

	public void showDialog(CalcultorAdapter adapter) {

		// Called on the UI thread from onPostExecute; it reads the fields that calcultor last set.
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.calculator_result, null);
		TextView amountTV = (TextView) view.findViewById(R.id.amount_TextView);
		TextView financeAmountTV = (TextView) view
				.findViewById(R.id.financeAmount_TextView);
		TextView totalAmountTV = (TextView) view
				.findViewById(R.id.totalAmount_TextView);
		TextView accrualAmountTV = (TextView) view
				.findViewById(R.id.accrualAmount_TextView);
		TextView firstTV = (TextView) view.findViewById(R.id.first_TextView);
		TextView monthTV = (TextView) view.findViewById(R.id.month_TextView);
		ListView averageLV = (ListView) view
				.findViewById(R.id.average_ListView);

		// Math.round returns a long, which Double.toString widens back to a double. So 123456.7 is
		// shown as "123457.0" followed by the R.string.yuan text.
		amountTV.setText(new StringBuilder().append(
				Double.toString(Math.round(amount)))
				.append(getText(R.string.yuan)).toString());

		financeAmountTV.setText(new StringBuilder().append(
				Double.toString(Math.round(financeAmount))).append(
				getText(R.string.yuan)).toString());

		totalAmountTV.setText(new StringBuilder().append(
				Double.toString(Math.round(totalAmount))).append(
				getText(R.string.yuan)).toString());

		accrualAmountTV.setText(new StringBuilder().append(
				Double.toString(Math.round(accrualAmount))).append(
				getText(R.string.yuan)).toString());

		firstTV.setText(new StringBuilder().append(
				Double.toString(Math.round(first))).append(
				getText(R.string.yuan)).toString());

		// The month count is shown the same way, so 240 becomes "240.0 月".
		monthTV.setText(new StringBuilder().append(
				Double.toString(Math.round(month))).append(" 月").toString());

		// The adapter reads averageList live, so the list shows whatever the last calculation left
		// there.
		averageLV.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view).setPositiveButton(getText(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Clearing averageList on confirm leaves the adapter nothing to
								// show afterwards.
								averageList.clear();
								averageList.retainAll(averageList);
								
							}
						});

		AlertDialog alert = builder.create();
		alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		alert.show();

	}

	/**
	 * 异步线程
	 * 
	 * 
	 */
	class CalcultorThread extends AsyncTask<Double, Integer, CalcultorAdapter> {

		/**
		 * This is the host MainMenuActivity instance passed in by the click handler. It is used
		 * for the progress dialog, the toasts and the adapter.
		 */
		Context context;

		/**
		 * Progress dialog created in onPreExecute and dismissed in onPostExecute.
		 */
		AlertDialog dialog;

		CalcultorThread(Context context) {
			this.context = context;
		}

		@Override
		protected CalcultorAdapter doInBackground(Double... params) {

			// calcultor fills the activity's fields and averageList. The adapter returned here
			// reads averageList live, so it holds no copy. A rate that is not a number gives null.
			try {
				calcultor(params[0], params[1]);
			} catch (NumberFormatException e) {
				return null;
			}
			CalcultorAdapter adapter = new CalcultorAdapter(context);

			return adapter;
		}

		@Override
		protected void onPostExecute(CalcultorAdapter result) {

			// The result dialog is shown before the progress dialog is dismissed; both steps run
			// on the UI thread.
			if (result != null) {

				showDialog(result);

				if (dialog != null) {
					dialog.dismiss();
				}

			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, context.getText(R.string.calcultorFail),
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground, so dialog is set before onPostExecute
			// reads it.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.progressdialog, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setView(view);
			builder.setTitle(getText(R.string.tishi));

			TextView waitTV = (TextView) view
					.findViewById(R.id.TextView_Wait);
				waitTV.setText("正在计算，请稍后...");
				dialog = builder.create();
				dialog.show();
		
			super.onPreExecute();
		}

	}

	/**
	 * 计算结果显示 adapter 控件 ListView
	 */
	class CalcultorAdapter extends BaseAdapter {

		Context context;

		public CalcultorAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {

			// The size follows averageList on each call, so after the dialog's confirm clears the
			// list the count is 0.
			return averageList.size();
		}

		public Object getItem(int position) {

			return averageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new TextView is built for each row; convertView is not reused.
			TextView textView = new TextView(context);
			textView.setTextColor(Color.WHITE);

			int monthCount = position + 1;

			// The format follows methodRB1 at draw time. The single equal payment is shown bare.
			// Each equal-principal row gets R.string.number, the 1-based month and R.string.month
			// before it, so position 0 is labelled month 1.
			if (methodRB1.isChecked()) {
				textView.setText(averageList.get(position));
			} else {
				textView.setText(new StringBuilder().append(
						context.getText(R.string.number).toString()).append(
						monthCount).append(context.getText(R.string.month)
						.toString()).append(": ").append(
						averageList.get(position)).toString());
			}

			return textView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so that MobclickAgent can record when this screen is in front.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
