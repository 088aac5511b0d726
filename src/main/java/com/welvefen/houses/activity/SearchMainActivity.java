/*
 * Drives the house search screen shown inside MainMenuActivity, reusing its header, container and
 * instance as the shared context. The user narrows an area one level at a time (province, city,
 * district), using comma-separated child lists cached in the "AllCity" preferences, and picks
 * developer, type and price; each choice rewrites a summary in the edit text and the labels from
 * showSelected. The refresh button runs GetCityThread to fetch and cache the child list for the
 * last chosen area. The search button builds request XML with TransformXml and runs
 * AreaSearchThread, which parses the SOAP reply into HouseInfo items and embeds
 * BuildingInfoActivity in MainMenuActivity's scroll container. areaStr, UICounter and areaStrList
 * are shared by the grid handler, the refresh task and the area adapter, so they must change
 * together.
 */
package com.welvefen.houses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.info.SerachConditionInfo;
import com.welvefen.houses.tools.CityHandler;
import com.welvefen.houses.tools.HouseHandler;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.StringTool;
import com.welvefen.houses.tools.TransformXml;
import com.welvefen.houses.tools.WifiSetting;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @see 主界面搜索目帘
 * 
 */
public class SearchMainActivity extends Activity {
	static TextView textViewAreaSelected;
	static TextView textViewDevelopersSelected;
	static TextView textViewPriceSelected;
	static TextView textViewTypeSelected;
	Button buttonSelect;
	EditText edittextSelect;
	GridView gridViewArea;
	GridView gridViewDevelopers;
	GridView gridViewType;
	ImageView imageViewArea;
	ImageView imageViewDevelopers;
	ImageView imageViewType;
	ImageView imageViewPrice;
	ImageView imageViewsearch;
	ImageView imageViewAreaClean;
	ImageView imageViewDevelopersClean;
	ImageView imageViewPriceClean;
	ImageView imageViewTypeClean;
	TextView selectAreaTV;
	TextView selectDeveloperTV;
	TextView selectTypeTV;
	TextView selectPriceTV;
	LinearLayout selectLayout;
	TextView minTV;
	TextView maxTV;
	Button commitPiceBtn;
	Button nolimitedBtn;
	SeekBar minPriceS;
	SeekBar maxPriceS;
	Button cityFlush;

	/**
	 * Source arrays for the grids; areaStr starts as the top-level resource list and is swapped
	 * for child lists as the user drills down or refreshes.
	 */
	String[] priceStr;
	String[] areaStr;
	String[] developersStr;
	String[] typeStr;
	// 记录用户选择区域的数组
	String[] areaStrList;
	/**
	 * Last province or city tapped below the district level; it is both the key for the cached
	 * child list and the name sent when refreshing.
	 */
	String areaLast;

	StringBuffer areaSb;
	AreaAdapter areaAdapter;
	DeveloperAdapter developerAdapter;
	TypeAdapter typeAdapter;

	LinearLayout layoutPrice;
	LinearLayout linearLayoutArea;

	/**
	 * Current conditions; an empty string means not chosen, and "不限" means no limit and is cleared
	 * to empty just before a condition search.
	 */
	String areaSelected = "";
	String typeSelected = "";
	String priceSelected = "";
	String developerSelected = "";

	boolean isCity = false;
	/**
	 * Set once an item is tapped at city level or deeper; the developer, type and price tabs stay
	 * locked until then.
	 */
	boolean isDistrct = false;
	// 记录区域列表的层级 0为省 1为市 2为区
	int UICounter = 0;


	// 测试数据

	String responseXmlceshi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<rsp><cr>141</cr><data><ol>" + "<house>"
			+ "<houseid>001</houseid>"
			+ "<houseiconurl>http://www.houses.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</houseiconurl>"
			+ "<houseaddress>纳丹堡</houseaddress>"
			+ "<date>2010年10月28日</date>" + "<price>19000</price>"
			+ "<state>1</state>" + "<shopping>国贸</shopping>"
			+ "<update>true</update>"
			+ "<developerinfo>示例地产有限公司</developerinfo>"
			+ "<detail>示例市示例区示例路1号</detail>"
			+ "<size>100</size>" + "<star>3</star>"
			+ "<propertytype>ssssss</propertytype>"
			+ "<phone>010000000</phone>" + "<email>sales1@mail.example</email>"
			+ "</house>" + "<house>" + "<houseid>002</houseid>"
			+ "<houseiconurl>http://www.houses.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</houseiconurl>"
			+ "<houseaddress>示例城</houseaddress>"
			+ "<date>2010年10月28日</date>" + "<price>26000</price>"
			+ "<state>0</state>" + "<shopping>燕郊</shopping>"
			+ "<update>true</update>"
			+ "<developerinfo>示例房地产开发有限公司</developerinfo>"
			+ "<detail>禧福会国际社区</detail>" + "<size>34234</size>"
			+ "<star>2</star>" + "<propertytype>rrrrr</propertytype>"
			+ "<phone>0200000000</phone>"
			+ "<email>sales2@mail.example</email>" + "</house>" + "</ol></data></rsp>";

	// 右边象标UI控制变量 默认为显示区域
	boolean isAreaExpand = true;
	boolean isDevelopersExpand = false;
	boolean isTypeExpand = false;
	boolean isPriceExpand = false;

	// 列表选择颜色控制变量
	int areaflag = -1;
	/**
	 * Index of the highlighted cell in each grid; -1 highlights nothing.
	 */
	int developerflag = -1;
	int typeflag = -1;
	int priceflag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up only after the layout is set, so setContentView must stay before
		// findView.
		setContentView(R.layout.searchmain);
		areaStr = this.getResources().getStringArray(R.array.area);
		developersStr = this.getResources().getStringArray(R.array.developers);
		typeStr = this.getResources().getStringArray(R.array.type);
		priceStr = this.getResources().getStringArray(R.array.price);

		areaSb = new StringBuffer();
		// "0" marks an unfilled level; the three slots map to levels 0, 1 and 2 and are joined as
		// "province-city-district".
		areaStrList = new String[] { "0", "0", "0" };

		findView();
		// The title and back button belong to the hosting MainMenuActivity, so this screen only
		// adjusts them.
		MainMenuActivity.backButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.titleTextView.setText(this.getText(R.string.search));
		cityFlush.setVisibility(View.GONE);

		// Adapters must exist before init, which attaches them to the grids; otherwise the grids
		// would get null adapters.
		areaAdapter = new AreaAdapter(MainMenuActivity.instance);

		developerAdapter = new DeveloperAdapter(MainMenuActivity.instance);
		typeAdapter = new TypeAdapter(MainMenuActivity.instance);

		isDistrct = false;

		init();

		MainMenuActivity.instance
				.changeButtonState(MainMenuActivity.uiState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * @see 初始化UI
	 */
	private void findView() {
		// Every field used by init's listeners is filled here, so this must run first.
		imageViewArea = (ImageView) this.findViewById(R.id.ImageViewArea);
		imageViewDevelopers = (ImageView) this
				.findViewById(R.id.ImageViewDevelopers);
		imageViewType = (ImageView) this.findViewById(R.id.ImageViewType);
		imageViewPrice = (ImageView) this.findViewById(R.id.ImageViewPrice);

		buttonSelect = (Button) this.findViewById(R.id.buttonSearch);
		edittextSelect = (EditText) this.findViewById(R.id.editTextSelected);
		edittextSelect.setTextSize(12);
		gridViewArea = (GridView) this.findViewById(R.id.gridViewArea);
		gridViewDevelopers = (GridView) this
				.findViewById(R.id.gridViewDevelopers);
		gridViewType = (GridView) this.findViewById(R.id.gridViewType);

		selectLayout = (LinearLayout) this
				.findViewById(R.id.select_LinearLayout);
		selectAreaTV = (TextView) this.findViewById(R.id.selectArea_TextView);
		selectDeveloperTV = (TextView) this
				.findViewById(R.id.selectDeveloper_TextView);
		selectTypeTV = (TextView) this.findViewById(R.id.selectType_TextView);
		selectPriceTV = (TextView) this.findViewById(R.id.selectPrice_TextView);

		layoutPrice = (LinearLayout) this.findViewById(R.id.linearLayoutPrice);
		linearLayoutArea = (LinearLayout) this.findViewById(R.id.linearLayoutArea);

		commitPiceBtn = (Button) this.findViewById(R.id.commitPriceButton);
		nolimitedBtn = (Button) this.findViewById(R.id.nolimitedButton);

		minPriceS = (SeekBar) this.findViewById(R.id.SeekBarMinPrice);
		maxPriceS = (SeekBar) this.findViewById(R.id.SeekBarMaxPrice);

		minTV = (TextView) this.findViewById(R.id.TextViewMin);
		maxTV = (TextView) this.findViewById(R.id.TextViewMax);

		cityFlush = (Button) this.findViewById(R.id.flushButton);
	}

	/**
	 * @see 初始化事件
	 */
	private void init() {
		// 搜索按钮事件
		buttonSelect.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Searches only when SoapTool.isWiFiActive reports a connection; otherwise the
				// WifiSetting dialog is shown and nothing is sent.
				if (SoapTool.isWiFiActive(MainMenuActivity.instance)) {
					// Empty or whitespace-only text shows a toast and sends nothing.
					if (edittextSelect.getText().toString().trim().length() < 1) {
						Toast.makeText(MainMenuActivity.instance, "请选择和输入搜索条件",
								Toast.LENGTH_SHORT).show();
					} else {
						TransformXml transformXml = new TransformXml();
						// The whole text decides the request kind: if it contains the
						// selected-conditions prefix it is a condition search, otherwise the
						// trimmed text is sent as a keyword search.
						String select = edittextSelect.getText().toString();
						String requestSearch = "";

						// 根据输入框的条件来确定xml类型
						if (select.contains("您已选择：")) {
							// A condition search needs an area; without one the user is told to
							// pick a city and the search stops.
							if (areaSelected == "") {
								Toast.makeText(MainMenuActivity.instance, "请选择城市",
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								// "不限" is turned into an empty string so the request carries no
								// filter; the field itself is cleared, so the summary later shows
								// nothing for it.
								if (developerSelected.equals("不限")) {
									developerSelected = "";
								}
								if (typeSelected.equals("不限")) {
									typeSelected = "";
								}
								if (priceSelected.equals("不限")) {
									priceSelected = "";
								}
								// Unfilled levels keep "0", so a city-level pick gives "P-C-0".
								String strArea = areaStrList[0] + "-"
										+ areaStrList[1] + "-" + areaStrList[2];

								// The request starts at offset 0 and takes page size and sort
								// order from MainMenuActivity's shared fields.
								requestSearch = transformXml.getSearchXml(
										strArea, developerSelected,
										priceSelected, typeSelected, 0,
										MainMenuActivity.requestNumber,
										MainMenuActivity.sortByType);
								// Records on the host which kind of search produced the results.
								MainMenuActivity.isAreaSerach = true;
							}
						} else {
							requestSearch = transformXml
									.getHouseSearchXml(edittextSelect.getText()
											.toString().trim());
							MainMenuActivity.isAreaSerach = false;
						}
						Log.e("requestSearch", requestSearch);
						// 执行搜索操作
						AreaSearchThread areaSearchThread = new AreaSearchThread(
								MainMenuActivity.instance);
						// The request runs off the UI thread; results arrive in
						// AreaSearchThread.onPostExecute.
						areaSearchThread.execute(requestSearch);
					}
				} else {
					WifiSetting wifi = new WifiSetting(
							MainMenuActivity.instance);
					wifi.showDialog();
				}
			}
		});

		// 不限按钮
		nolimitedBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the price limit and rewrites the summary; it does not check the area
				// lock.
				priceSelected = "不限";
				edittextSelect.setText(MainMenuActivity.instance
						.getText(R.string.selected)
						+ areaSelected
						+ " "
						+ developerSelected
						+ " "
						+ priceSelected
						+ " "
						+ typeSelected);
				showSelected();
			}

		});

		// 区域adapter
		gridViewArea.setAdapter(areaAdapter);
		// 开发商adapter
		gridViewDevelopers.setAdapter(developerAdapter);
		// 房屋类型adapter
		gridViewType.setAdapter(typeAdapter);

		//切换数据视图
		imageViewArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the drill-down to the top-level list: the level goes back to 0, the three
				// slots back to "0" and the highlight is cleared, while areaSelected keeps its old
				// text until the next tap.
				areaStr = MainMenuActivity.instance.getResources()
						.getStringArray(R.array.area);
				areaAdapter.notifyDataSetChanged();
				areaSb.delete(0, areaSb.length());
				imageViewArea.setImageResource(R.drawable.areax);
				imageViewDevelopers
						.setImageResource(R.drawable.developer);
				imageViewType.setImageResource(R.drawable.type);
				imageViewPrice.setImageResource(R.drawable.price);
				linearLayoutArea.setVisibility(View.VISIBLE);
				
				gridViewArea.setVisibility(View.VISIBLE);
				cityFlush.setVisibility(View.GONE);
				gridViewDevelopers.setVisibility(View.GONE);
				gridViewType.setVisibility(View.GONE);
				layoutPrice.setVisibility(View.GONE);

				//重置标志位
				areaflag = -1;
				UICounter = 0;
				areaStrList = new String[] { "0", "0", "0" };
			}

		});

		imageViewDevelopers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// isDistrct is true only after a tap at city level or deeper, so a province alone
				// keeps this tab locked.
				if (!isDistrct) {
					showAlertDialog("提示", "请先选择城市区域");
				} else {
					imageViewArea.setImageResource(R.drawable.area);
					imageViewDevelopers
							.setImageResource(R.drawable.developerx);
					imageViewType.setImageResource(R.drawable.type);
					imageViewPrice.setImageResource(R.drawable.price);
					gridViewArea.setVisibility(View.GONE);
					gridViewDevelopers.setVisibility(View.VISIBLE);
					gridViewType.setVisibility(View.GONE);
					layoutPrice.setVisibility(View.GONE);
					linearLayoutArea.setVisibility(View.GONE);
				}

			}

		});

		imageViewType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Same lock as the developer tab.
				if (!isDistrct) {
					showAlertDialog("提示", "请先选择城市区域");
				} else {
					imageViewArea.setImageResource(R.drawable.area);
					imageViewDevelopers
							.setImageResource(R.drawable.developer);
					imageViewType.setImageResource(R.drawable.typex);
					imageViewPrice.setImageResource(R.drawable.price);
					gridViewArea.setVisibility(View.GONE);
					gridViewDevelopers.setVisibility(View.GONE);
					gridViewType.setVisibility(View.VISIBLE);
					layoutPrice.setVisibility(View.GONE);
					linearLayoutArea.setVisibility(View.GONE);
				}

			}

		});

		imageViewPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Same lock; the price tab shows the two seek bars and their buttons.
				if (!isDistrct) {
					showAlertDialog("提示", "请先选择城市区域");
				} else {
					imageViewArea.setImageResource(R.drawable.area);
					imageViewDevelopers
							.setImageResource(R.drawable.developer);
					imageViewType.setImageResource(R.drawable.type);
					imageViewPrice.setImageResource(R.drawable.pricex);
					gridViewArea.setVisibility(View.GONE);
					gridViewDevelopers.setVisibility(View.GONE);
					gridViewType.setVisibility(View.GONE);
					layoutPrice.setVisibility(View.VISIBLE);
					linearLayoutArea.setVisibility(View.GONE);
				}

			}

		});

		// 区域内容列表点击事件
		gridViewArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						String cityStr = "";
						// At level 0 the cached children are stored under the name plus "省",
						// deeper levels under the bare name; a missing entry gives an empty
						// string. For example, tapping "X" at level 0 reads key "X省".
						if(UICounter == 0) {
							cityStr = MainMenuActivity.instance
									.getSharedPreferences("AllCity",
											Context.MODE_PRIVATE).getString(
											areaStr[position] + "省", "")
									.trim();
							isCity = true;
						} else {
							cityStr = MainMenuActivity.instance
									.getSharedPreferences("AllCity",
											Context.MODE_PRIVATE).getString(
											areaStr[position], "")
									.trim();
							isDistrct = true;
						}
						//如果UI视图为地区状态则记录下用户选择的地区并不做UI切换
						if (UICounter >= 2) {
							areaflag = position;
							if (areaStr[position] != "") {
								areaStrList[UICounter] = areaStr[position];
							}
						} else {
							//如果UI视图为省或城市状态则记录下用户的选择且做UI切换
							if (areaStr[position] != "") {
								// Records the pick at the current level, remembers it for refresh,
								// replaces the list with its children and moves one level down.
								// With cache "A,B" the grid becomes ["A","B"] and UICounter 1;
								// with no cache, "".split(",") gives one empty cell, and the
								// refresh button is the way to fill it.
								areaStrList[UICounter] = areaStr[position];
								areaLast = areaStr[position]; // 保存最后的选择用于请求刷新数据
								areaStr = cityStr.split(",");
								UICounter++;
							}
						}

						// 如果验证记录数组不为空则append到显示控件
						if (UICounter >= 1) {
							if (areaStrList[0] != "0") {
								areaSelected = areaStrList[0];
							}

							if (areaStrList[1] != "0") {
								areaSelected += "-" + areaStrList[1];
							}

							if (areaStrList[2] != "0") {
								areaSelected += "-" + areaStrList[2];
							}
						}

						areaAdapter.notifyDataSetChanged();
						// The refresh button appears once any area has been tapped, and the area
						// tab hides it again.
						cityFlush.setVisibility(View.VISIBLE);
						// 缓存当前选择的城市
						String strArea = areaStrList[0] + "-" + areaStrList[1]
								+ "-" + areaStrList[2];
						SharedPreferences cityShared = MainMenuActivity.instance
								.getSharedPreferences("City",
										Context.MODE_PRIVATE);
						cityShared.edit().putString("currentCity",
								strArea.trim()).commit();

						// 显示用户已选择的区域
						edittextSelect.setText(MainMenuActivity.instance
								.getText(R.string.selected)
								+ areaSelected
								+ " "
								+ developerSelected
								+ " "
								+ priceSelected
								+ " "
								+ typeSelected);
						showSelected();
					}

				});

		// 刷新按钮
		cityFlush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TransformXml transformXml = new TransformXml();
				String requestFlush;
				// The level tells what to fetch: after a province tap (level 1) the cities of
				// areaLast are requested, otherwise the districts of areaLast.
				if (UICounter == 1) {
					requestFlush = transformXml.getCityXml(areaLast);
					Log.e("requestFlush", requestFlush);
				} else {
					requestFlush = transformXml.getDistrictXml(areaLast);
					Log.e("requestFlush", requestFlush);
				}
				GetCityThread getCityThread = new GetCityThread(
						MainMenuActivity.instance);
				// The reply replaces areaStr and is cached under the key the grid handler reads,
				// so the next tap on the same parent needs no network.
				getCityThread.execute(requestFlush);
			}

		});

		// 开发商内容列表点击事件
		gridViewDevelopers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The flag is set before notifyDataSetChanged so the redraw highlights the
						// new cell.
						developerflag = position;
						developerAdapter.notifyDataSetChanged();
						developerSelected = developersStr[position];
						// 显示用户已选择的条件
						edittextSelect.setText(MainMenuActivity.instance
								.getText(R.string.selected)
								+ areaSelected
								+ " "
								+ developerSelected
								+ " "
								+ priceSelected
								+ " "
								+ typeSelected);

						showSelected();
					}

				});

		// 类型内容列表点击事件
		gridViewType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Same pattern as the developer grid, over typeStr.
						typeflag = position;
						typeAdapter.notifyDataSetChanged();
						typeSelected = typeStr[position];

						// 显示用户已选择的条件
						edittextSelect.setText(MainMenuActivity.instance
								.getText(R.string.selected)
								+ areaSelected
								+ " "
								+ developerSelected
								+ " "
								+ priceSelected
								+ " "
								+ typeSelected);
						showSelected();
					}

				});

		// 最低价格滑动条
		minPriceS.setMax(50);
		// The minimum bar's maximum is 50 and each step is 1000, so progress 12 shows "12000元/平米".
		minPriceS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				minTV.setText(String.valueOf(progress * 1000) + "元/平米");
			}

		});

		// 最高价格滑动条
		maxPriceS.setMax(51);
		// The maximum bar's maximum is 51; steps 0 to 50 show step × 1000, and step 51 shows
		// "50000以上元/平米", meaning no upper bound.
		maxPriceS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress > 50) {
					maxTV.setText("50000以上元/平米");
				} else {
					maxTV.setText(String.valueOf(progress * 1000) + "元/平米");
				}
			}

		});

		commitPiceBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stripping the unit suffix leaves the bare numbers, e.g. "12000", or "50000以上"
				// for the open top.
				String min = minTV.getText().toString().replace("元/平米", "")
						.trim();
				String max = maxTV.getText().toString().replace("元/平米", "")
						.trim();
				// An open top skips the comparison, so any minimum is accepted, e.g.
				// "12000-50000以上".
				if (max.equals("50000以上")) {
					priceSelected = min + "-" + max;
					edittextSelect.setText(MainMenuActivity.instance
							.getText(R.string.selected)
							+ areaSelected
							+ " "
							+ developerSelected
							+ " "
							+ priceSelected
							+ " "
							+ typeSelected);
					showSelected();
				} else {
					// A minimum equal to or above the maximum is rejected: 5000 and 5000 gives the
					// toast, 5000 and 20000 gives "5000-20000".
					if (Integer.valueOf(min).intValue() >= Integer
							.valueOf(max).intValue()) {
						Toast.makeText(MainMenuActivity.instance, "最低价格不能高于最高价格",
								Toast.LENGTH_SHORT).show();
					} else {
						priceSelected = min + "-" + max;
						edittextSelect.setText(MainMenuActivity.instance
								.getText(R.string.selected)
								+ areaSelected
								+ " "
								+ developerSelected
								+ " "
								+ priceSelected
								+ " "
								+ typeSelected);
						showSelected();
					}
				}
			}

		});
	}

	/*
	 * 用于显示用户选择条件，备查看
	 */
	public void showSelected() {
		// Each condition label is shown only when its value is non-empty, so cleared "不限" fields
		// disappear.
		selectLayout.setVisibility(View.VISIBLE);

		if (!areaSelected.equals("")) {
			selectAreaTV.setVisibility(View.VISIBLE);
			selectAreaTV.setText(MainMenuActivity.instance
					.getText(R.string.area)
					+ areaSelected);
		} else {
			selectAreaTV.setVisibility(View.GONE);
		}

		if (!developerSelected.equals("")) {
			selectDeveloperTV.setVisibility(View.VISIBLE);
			selectDeveloperTV.setText(MainMenuActivity.instance
					.getText(R.string.developer)
					+ developerSelected);
		} else {
			selectDeveloperTV.setVisibility(View.GONE);
		}

		if (!typeSelected.equals("")) {
			selectTypeTV.setVisibility(View.VISIBLE);
			selectTypeTV.setText(MainMenuActivity.instance
					.getText(R.string.type)
					+ typeSelected);
		} else {
			selectTypeTV.setVisibility(View.GONE);
		}

		if (!priceSelected.equals("")) {
			selectPriceTV.setVisibility(View.VISIBLE);
			selectPriceTV.setText(MainMenuActivity.instance
					.getText(R.string.price)
					+ priceSelected);
		} else {
			selectPriceTV.setVisibility(View.GONE);
		}
	}

	/**
	 * @see 内部Adapter类用于显示区域数据
	 */
	class AreaAdapter extends BaseAdapter {
		/**
		 * view holds only the most recently inflated cell; each getView call inflates a fresh cell
		 * and does not reuse convertView.
		 */
		LayoutInflater searchLayoutInflater;
		View view;

		AreaAdapter(Context context) {
			searchLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Count and items read areaStr at call time, so swapping the array and calling
			// notifyDataSetChanged is what changes the grid.
			return areaStr.length;
		}

		@Override
		public Object getItem(int position) {
			return areaStr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			view = searchLayoutInflater.inflate(R.layout.searchmainitem, null);
			TextView city = (TextView) view.findViewById(R.id.TextViewcity);
			city.setText(areaStr[position]);
			city.setGravity(Gravity.CENTER);
			// 如果位置跟所选位置相等则显示不同的颜色
			if (areaflag == position) {
				city.setBackgroundResource(R.drawable.item_bg);
				city.setTextColor(Color.WHITE);
			}

			return view;
		}

	}

	/**
	 * @see 内部Adapter类用于显示开发商数据
	 */
	class DeveloperAdapter extends BaseAdapter {
		/**
		 * Same pattern as AreaAdapter over developersStr, highlighted by developerflag.
		 */
		LayoutInflater searchLayoutInflater;
		View view;

		DeveloperAdapter(Context context) {
			searchLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return developersStr.length;
		}

		@Override
		public Object getItem(int position) {
			return developersStr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			view = searchLayoutInflater.inflate(R.layout.searchmainitem, null);
			TextView developer = (TextView) view.findViewById(R.id.TextViewcity);
			developer.setText(developersStr[position]);
			developer.setGravity(Gravity.CENTER);

			if (developerflag == position) {
				developer.setBackgroundResource(R.drawable.item_bg);
				developer.setTextColor(Color.WHITE);
			}

			return view;
		}

	}

	/**
	 * @see 内部Adapter类用于显示类别数据
	 */
	class TypeAdapter extends BaseAdapter {
		/**
		 * Same pattern over typeStr, highlighted by typeflag.
		 */
		LayoutInflater searchLayoutInflater;
		View view;

		TypeAdapter(Context context) {
			searchLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return typeStr.length;
		}

		@Override
		public Object getItem(int position) {
			return typeStr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			view = searchLayoutInflater.inflate(R.layout.searchmainitem, null);
			TextView developer = (TextView) view.findViewById(R.id.TextViewcity);
			developer.setText(typeStr[position]);
			developer.setGravity(Gravity.CENTER);

			if (typeflag == position) {
				developer.setBackgroundResource(R.drawable.item_bg);
				developer.setTextColor(Color.WHITE);
			}

			return view;
		}

	}

	/**
	 * @see 获取城市信息XML操作
	 * 
	 */
	class GetCityThread extends AsyncTask<String, Integer, ArrayList<String>> {
		/**
		 * Holds the parsed names, or null after any of the four caught exceptions.
		 */
		ArrayList<String> cityList = null;
		AlertDialog dialog;
		private Context context;

		public GetCityThread(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {

			try {
				// params[0] is the request XML; the reply is parsed by CityHandler into a list of
				// names.
				String resposeSearch = SoapTool.getResponseXml(params[0]);
				cityList = SoapTool.getXmlParseList(new CityHandler(),
						resposeSearch);
			} catch (IOException e) {
				cityList = null;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				cityList = null;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				cityList = null;
				e.printStackTrace();
			} catch (SAXException e) {
				cityList = null;
				e.printStackTrace();
			}

			return cityList;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// Null or an empty list counts as failure: the dialog closes, a toast is shown and
			// areaStr is left unchanged.
			if (result != null && result.size() > 0) {
				String cityStr = StringTool.ListToString(result);
				// The key matches the grid handler's lookup: at level 1 it is areaLast plus "省",
				// otherwise the bare name.
				if (UICounter == 1) {
					MainMenuActivity.instance
							.getSharedPreferences("AllCity",
									Context.MODE_PRIVATE).edit()
							.putString(areaLast + "省", cityStr).commit();
				} else {
					MainMenuActivity.instance
							.getSharedPreferences("AllCity",
									Context.MODE_PRIVATE).edit()
							.putString(areaLast, cityStr).commit();
				}
				// Replacing the list does not change UICounter, so the next tap is handled at the
				// level already reached.
				areaStr = cityStr.split(",");
				
				
				areaAdapter.notifyDataSetChanged();
				
				if (dialog != null) {
					dialog.dismiss();
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, context.getText(R.string.getfail),
						Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the dialog is kept in a field so
			// onPostExecute can dismiss it on success and on failure.
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = factory.inflate(R.layout.progressdialog, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			builder.setTitle(getText(R.string.tishi));

			dialog = builder.create();
			dialog.show();

			super.onPreExecute();
		}

	}

	/**
	 * @see 地产信息查询操作
	 * 
	 */
	class AreaSearchThread extends AsyncTask<String, Integer, ArrayList<HouseInfo>> {

		/**
		 * Holds the parsed houses, or null after any of the four caught exceptions.
		 */
		ArrayList<HouseInfo> areaList = null;
		AlertDialog dialog;
		private Context context;

		public AreaSearchThread(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<HouseInfo> doInBackground(String... params) {
			try {
				// Sends the request and parses the reply with HouseHandler into HouseInfo items.
				String resposeSearch = SoapTool.getResponseXml(params[0]);
				areaList = SoapTool.getXmlParseList(new HouseHandler(),
						resposeSearch);
			} catch (IOException e) {
				areaList = null;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				areaList = null;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				areaList = null;
				e.printStackTrace();
			} catch (SAXException e) {
				areaList = null;
				e.printStackTrace();
			}

			return areaList;
		}

		@Override
		protected void onPostExecute(ArrayList<HouseInfo> result) {
			// Only null counts as failure; an empty list still opens the result screen.
			if (result == null) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, context.getText(R.string.getfail),
						Toast.LENGTH_LONG).show();
			} else {
				// The host's container is cleared, BuildingInfoActivity is started under the id
				// "search1" with CLEAR_TOP, and its decor view is added to the container.
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance,
						BuildingInfoActivity.class);
				intent.putExtra("BuildingInfoList", result);
				// The conditions passed on are the values after the search handler cleared any
				// "不限" entries.
				SerachConditionInfo serachConditionInfo = new SerachConditionInfo();
				
				serachConditionInfo.setAreaSelected(areaSelected);
				serachConditionInfo.setDeveloperSelected(developerSelected);
				serachConditionInfo.setPriceSelected(priceSelected);
				serachConditionInfo.setTypeSelected(typeSelected);
				intent.putExtra("serachConditionInfo",
						serachConditionInfo);
				Window window = MainMenuActivity.instance
						.getLocalActivityManager().startActivity(
								"search1",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View v = window.getDecorView();
				MainMenuActivity.scrollViewBody.addView(v);
				MainMenuActivity.titleLayout.setBackgroundResource(
						R.drawable.sub_top_bar);

				// Tells the host which bottom-bar state is current.
				MainMenuActivity.uiState = Const.SEARCH_STATE;
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Same progress dialog as GetCityThread, closed in onPostExecute on both paths.
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = factory.inflate(R.layout.progressdialog, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			builder.setTitle(getText(R.string.tishi));

			dialog = builder.create();
			dialog.show();
			super.onPreExecute();
		}

	}

	// 重写返回按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation; confirming finishes the hosting MainMenuActivity, cancelling
		// does nothing, and returning true keeps the default back handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(SearchMainActivity.this)
					.setTitle(getText(R.string.tishi))
					.setMessage(getText(R.string.sureQuit))
					.setNegativeButton(getText(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton(getText(R.string.sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MainMenuActivity.instance.finish();
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Shows a two-button message; both buttons only close it.
	 */
	private void showAlertDialog(String title, String content) {
		new AlertDialog.Builder(SearchMainActivity.this)
				.setTitle(title)
				.setMessage(content)
				.setNegativeButton(getText(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton(getText(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is started here and paused in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
