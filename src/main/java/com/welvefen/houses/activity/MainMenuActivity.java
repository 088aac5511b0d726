/*
 * Hosts the app's main screen: a custom title bar, a bottom bar of five buttons, and a body layout
 * into which one embedded child activity's decor view is placed at a time through the
 * LocalActivityManager. Each button click clears the back stacks, records the screen in uiState
 * and swaps the body content; newest and hot fetch a remote house list on a background task, and
 * collection reads saved houses from the local database. onStart offers a location prompt that
 * starts a task which polls for a position, stores the city and shows nearby houses on a map.
 * onResume checks static return flags set elsewhere and re-embeds the matching child screen.
 * onNewIntent completes the OAuth callback and stores the token pair in shared preferences. Static
 * fields expose this instance, its stacks and its image caches to the child screens.
 */
package com.welvefen.houses.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.db.WelvefenDataBase;
import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.info.SerachConditionInfo;
import com.welvefen.houses.tools.GoogleMapTool;
import com.welvefen.houses.tools.HouseHandler;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.TransformXml;
import com.welvefen.houses.tools.WifiSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import weibo4andriod.Weibo;
import weibo4andriod.WeiboException;
import weibo4andriod.http.AccessToken;
import weibo4andriod.http.RequestToken;

/**
 * 主 UI
 * 
 */
public class MainMenuActivity extends ActivityGroup {

	/*
	 * fields
	 */
	ProgressDialog pDialog;
	/** 根 LinearLayout */
	LinearLayout linearLayoutContent, linearLayoutButtom;
	/** 底部按钮 */
	Button buttonCollection, buttonMore, buttonSearch, buttonHot, buttonNewest;
	/** 按时间排序还是按热度排序 */
	boolean isNew = true;
	/**
	 * Preferences file "woboo"; onNewIntent writes the keys token, tokenSecret and user_id here
	 * after a successful callback.
	 */
	SharedPreferences sha;
	/**
	 * Preferences file "City"; LocationThread writes key currentCity, and the newest and hot
	 * buttons read it with "" as the default, taking the empty default as no city chosen yet.
	 */
	SharedPreferences cityShared;
	/** 定位提示对话框 */
	AlertDialog alertSite;
	boolean logo = false;

	
	/*
	 * static fields
	 */
	/** 可以得到当前对象 */
	public static MainMenuActivity instance;
	/** house 搜索结果列表页 加载的图片资源 */
	public static HashMap<String, Bitmap> imageMap;
	/** 收藏列表房屋图片 */
	public static HashMap<String, Bitmap> imageCollectionMap;
	/** 回退信息实现,关闭回退上一次的信息 */
	public static Stack stack;
	/**
	 * Cleared together with stack on every tab click and in onDestroy, so both start empty
	 * whenever a tab is chosen.
	 */
	public static Stack<String> stackTitle;
	/** 搜索条件回退栈 */
	public static Stack<SerachConditionInfo> stackSearch;
	/** 评论UI */
	public static Stack<String> stackComment;
	/** 评论列表 */
	public static Stack<ArrayList> stackCommentList;
	/**
	 * Custom title bar from R.layout.title; its background is main_top_bar only for the search
	 * screen and sub_top_bar for every other screen.
	 */
	static LinearLayout titleLayout;
	/**
	 * findView hides it when the activity is created.
	 */
	static ImageView backButton;
	/**
	 * Hidden in findView, hidden again on every onResume and on each hot button click.
	 */
	static ImageView concernButton;
	/**
	 * Set to true once a callback URI has been handled without WeiboException, whether or not a
	 * token was actually stored.
	 */
	static boolean isWeibo = false;
	static boolean isDetailMap = false;

	/*
	 * xml 数据
	 */
	/** 每个列表请求返回的 房屋个数 default is 10 */
	public static int requestNumber = 10;
	/** 排序类型 */
	public static int sortByType = 0;
	String responseXmlceshi = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<rsp><cr>141</cr>"
			+ "<data>"
			+ "<ol>"
			+ "<house><houseid>001</houseid>"
			+ "<houseiconurl>http://www.estate-pics.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</houseiconurl>"
			+ "<houseaddress>纳丹堡</houseaddress><date>2010年10月28日</date><price>24000</price><state>1</state><shopping>国贸</shopping>"
			+ "<update>true</update><developerinfo>远洋地产有限公司</developerinfo>"
			+ "<detail>示例市示例区示例路示例大厦B栋18层8室</detail>"
			+ "<size>100</size><star>3</star><propertytype>ssssss</propertytype><phone>010000000</phone><email>sales1@mail.example</email></house>"

			+ "<house><houseid>002</houseid>"
			+ "<houseiconurl>http://www.estate-pics.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</houseiconurl>"
			+ "<houseaddress>远洋.万和城</houseaddress><date>2010年10月28日</date><price>32000</price><state>0</state><shopping>燕郊</shopping>"
			+ "<update>true</update><developerinfo>北京首驰裕达房地产开发有限公司</developerinfo>"
			+ "<detail>禧福会国际社区</detail>"
			+ "<size>34234</size><star>4</star><propertytype>rrrrr</propertytype><phone>0200000000</phone><email>sales2@mail.example</email></house>"
			+ "</ol>"
			+ "</data>"
			+ "</rsp>";

	/*
	 * static boolean
	 */
	/** 当返回时信息读取历史记录 */
	public static boolean isDetailBack = false;
	/**
	 * Return flags checked by onResume in the order detail, detail info, comment, opinion, login;
	 * only the first one that is set is acted on and reset.
	 */
	public static boolean isDetailInfoBack = false;
	public static boolean isCommentUi = false;
	/** 用于判别是否从WIFI设置返回 */
	public static boolean isWiFiSetting = false;
	public static boolean isOpinion = false;
	/**
	 * Also suppresses the location prompt in onStart, as each return flag does.
	 */
	public static boolean isLogin = false;
	/** flag当前屏幕按钮实现跳转和点击变色 */
	static int uiState = Const.SEARCH_STATE;
	
	/**
	 * Set to the search label in findView; no other code shown changes it.
	 */
	static TextView titleTextView;
	/** 按城市区域搜索状态标记 */
	static boolean isAreaSerach = true;
	/**
	 * onCreateDialog builds a spinner only for this id; any other id, DLG_BASE included, gets
	 * null.
	 */
	private static final int DLG_LOADING = 1;
	private static final int DLG_BASE = 0;
	/**
	 * Holds the spinner from onCreateDialog; the two AsyncTask classes keep their own dialog
	 * fields, which hide this one inside them.
	 */
	ProgressDialog dialog;
	HouseInfo houseInfo;
	// for sina weibo
	public String CALLBACK_URL = "archkdo://hmainactivity";
	/**
	 * Static, so the request token and client outlive this activity instance; both are reset to
	 * null after a WeiboException so the next callback starts from a new client.
	 */
	static RequestToken requestToken = null;
	static Weibo weibo = null;

	/**
	 * The custom title feature must be requested before setContentView and filled with
	 * setFeatureInt after it, so these first steps keep their order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 全屏并使用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setTheme(R.style.HouseTheme);
		this.setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// Assigned before setListener because every listener and both tasks reach the activity
		// through instance.
		instance = this;
		sha = this.getSharedPreferences("woboo", Context.MODE_PRIVATE);
		cityShared = getSharedPreferences("City", MODE_PRIVATE);
		// Every onCreate replaces all five stacks, so stack entries from an earlier instance are
		// dropped.
		stack = new Stack();
		stackTitle = new Stack();
		stackSearch = new Stack();
		stackComment = new Stack();
		stackCommentList = new Stack();
		// findView must run before setListener, which dereferences the buttons that findView looks
		// up.
		findView();
		setListener();
		// Both image caches are recreated here; the collection button fills imageCollectionMap
		// keyed by each house's icon string.
		imageMap = new HashMap();
		imageCollectionMap = new HashMap();
		// The search tab matches the search screen that onStart embeds.
		uiState = Const.SEARCH_STATE;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Empties the back stacks; the two image maps are not cleared here.
		stack.clear();
		stackTitle.clear();
		stackComment.clear();
		stackCommentList.clear();
		stackSearch.clear();
		super.onDestroy();
	}

	/**
	 * Body container shared with child screens; every screen switch calls removeAllViews before
	 * addView, so it holds one embedded window at a time.
	 */
	public static LinearLayout scrollViewBody;
	
	private void findView() {
		titleLayout = (LinearLayout) this.findViewById(R.id.titleLayout);
		backButton = (ImageView) this.findViewById(R.id.title_left_btn);
		concernButton = (ImageView) this.findViewById(R.id.ButtonConcern);
		concernButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		titleTextView = (TextView) this.findViewById(R.id.tv_title);
		titleTextView.setText(getText(R.string.search));
		linearLayoutButtom = (LinearLayout) findViewById(R.id.LinearLayoutButtom);

		buttonSearch = (Button) findViewById(R.id.ButtonSearch);
		buttonNewest = (Button) findViewById(R.id.ButtonNewest);
		buttonHot = (Button) findViewById(R.id.ButtonHot);
		buttonCollection = (Button) findViewById(R.id.ButtonCollection);
		buttonMore = (Button) findViewById(R.id.ButtonMore);

		scrollViewBody = (LinearLayout) findViewById(R.id.Body);
	}

	/**
	 * Each of the five listeners clears stack and stackTitle before switching screens;
	 * stackSearch, stackComment and stackCommentList are left as they are.
	 */
	private void setListener() {

		buttonSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新点击时清空列表数据
				stack.clear();
				stackTitle.clear();
				uiState = Const.SEARCH_STATE;
				// initSearch also highlights the search button and sets the main top bar.
				initSearch();
			}
		});

		buttonNewest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network the list request is skipped and WifiSetting's dialog is shown
				// instead.
				if (SoapTool.isWiFiActive(instance)) {
					// 重新点击时清空列表数据
					stack.clear();
					stackTitle.clear();
					// 最新时间排序
					isNew = true;
					String url = "";
					TransformXml transformXml = new TransformXml();
					// The city comes only from preferences; the location task is what writes it.
					String city = cityShared.getString("currentCity", "");
					Log.v("city", city);
					if (city != "") {
						// The first argument here is 0 and the hot button passes 1, which matches
						// the inline comments on time and heat ordering; requestNumber (10 by
						// default) and sortByType go into the request as well.
						url = transformXml.getBulidingXml(0, city, 0,
								requestNumber, sortByType);// 按时间开始搜索
						// A new task runs for each click; isNew is read only when the result
						// arrives, in onPostExecute.
						NewSearchThread newSearchThread = new NewSearchThread(
								instance);
						newSearchThread.execute(url);
					}else{
						// With no stored city the user is offered a jump to the search screen;
						// cancel does nothing.
						new AlertDialog.Builder(instance)
						.setTitle(instance.getText(R.string.tishi))
						.setMessage("请到搜索界面选择城市")
						.setNegativeButton(instance.getText(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton(instance.getText(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// This path embeds SearchMainActivity directly rather than
										// through initSearch, so the button highlight is left
										// unchanged and only the title background is set.
										uiState = Const.SEARCH_STATE;
										scrollViewBody.removeAllViews();
										Intent intent = new Intent(
												instance,
												SearchMainActivity.class);
										Window window = instance.getLocalActivityManager()
												.startActivity(
														"buildingInfao",
														intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
										View view = window.getDecorView();
										scrollViewBody.addView(view);
										titleLayout.setBackgroundResource(R.drawable.main_top_bar);
									}
								}).show();
					}
					
				} else {
					WifiSetting wifi = new WifiSetting(instance);
					wifi.showDialog();
				}
			}
		});

		// Same flow as the newest button except that it hides the concern button and clears isNew,
		// so onPostExecute highlights hot.
		buttonHot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SoapTool.isWiFiActive(instance)) {
					// 重新点击时清空列表数据
					stack.clear();
					stackTitle.clear();
					// 隐藏收藏按钮
					concernButton.setVisibility(View.INVISIBLE);
					// 热度排序
					isNew = false;
					String url = "";
					TransformXml transformXml = new TransformXml();
					String city = cityShared.getString("currentCity", "");
					if (city != "") {
						url = transformXml.getBulidingXml(1, city, 0,
								requestNumber, sortByType);// 按热度开始搜索
						NewSearchThread newSearchThread = new NewSearchThread(
								instance);
						newSearchThread.execute(url);
					}else{
						new AlertDialog.Builder(instance)
						.setTitle(instance.getText(R.string.tishi))
						.setMessage("请到搜索界面选择城市")
						.setNegativeButton(instance.getText(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton(instance.getText(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										uiState = Const.SEARCH_STATE;
										scrollViewBody.removeAllViews();
										Intent intent = new Intent(
												instance,
												SearchMainActivity.class);
										Window window = instance.getLocalActivityManager()
												.startActivity(
														"buildingInfao",
														intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
										View view = window.getDecorView();
										scrollViewBody.addView(view);
										titleLayout.setBackgroundResource(R.drawable.main_top_bar);
									}
								}).show();
					}
					
				}else {
					WifiSetting wifi = new WifiSetting(instance);
					wifi.showDialog();
				}
			}
		});

		// Builds the saved list entirely on the UI thread: one HouseInfo per database row, images
		// decoded from blobs, then the list is passed to an embedded BuildingInfoActivity.
		buttonCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uiState = Const.COLLECTION_STATE;
				// 重新点击时清空列表数据
				stack.clear();
				stackTitle.clear();
				// 获取收藏列表
				ArrayList<HouseInfo> houseList;
				houseList = new ArrayList<HouseInfo>();
				WelvefenDataBase welvefenDataBase = new WelvefenDataBase(instance);
				try {
					// A failed open only shows a toast; the query below still runs on the same
					// object.
					welvefenDataBase.openDataBase();
				} catch (Exception e) {
					Toast.makeText(instance, "打开数据库失败", Toast.LENGTH_SHORT)
							.show();
				}
				// Each row maps column names onto HouseInfo setters; a column name missing from
				// the cursor makes getColumnIndex return -1.
				Cursor housesCursor = welvefenDataBase.queryHousesAll();
				while (housesCursor.moveToNext()) {
					HouseInfo houseInfo = new HouseInfo();
					houseInfo.setHouseId(housesCursor.getInt(housesCursor
							.getColumnIndex("housesId")));
					houseInfo.setHouseIcon(housesCursor.getString(housesCursor
							.getColumnIndex("houseIcon")));
					houseInfo.setHouseName(housesCursor.getString(housesCursor
							.getColumnIndex("houseName")));
					houseInfo.setHouseAddress(housesCursor
							.getString(housesCursor
									.getColumnIndex("houseAddress")));
					houseInfo.setHouseDetail(housesCursor
							.getString(housesCursor
									.getColumnIndex("houseDetail")));
					houseInfo.setDecoration(housesCursor.getString(housesCursor
							.getColumnIndex("decoration")));
					houseInfo
							.setCommunication(housesCursor.getString(housesCursor
									.getColumnIndex("communication")));
					houseInfo.setSupporting(housesCursor.getString(housesCursor
							.getColumnIndex("supporting")));
					houseInfo
							.setPropertycompanies(housesCursor.getString(housesCursor
									.getColumnIndex("housecompanies")));
					houseInfo
							.setHouseLocation(housesCursor.getString(housesCursor
									.getColumnIndex("houseLocation")));
					houseInfo.setPayDate(housesCursor.getString(housesCursor
							.getColumnIndex("houseDate")));
					houseInfo.setPrice(housesCursor.getString(housesCursor
							.getColumnIndex("housePrice")));
					houseInfo.setShopping(housesCursor.getString(housesCursor
							.getColumnIndex("shopping")));
					houseInfo.setBuildingType(housesCursor
							.getString(housesCursor
									.getColumnIndex("buildingtype")));
					houseInfo.setLatitude(housesCursor.getString(housesCursor
							.getColumnIndex("houseLatitude")));
					houseInfo.setLongitude(housesCursor.getString(housesCursor
							.getColumnIndex("houseLongitude")));
					houseInfo.setState(housesCursor.getString(housesCursor
							.getColumnIndex("houseState")));
					houseInfo.setUpdate(housesCursor.getString(housesCursor
							.getColumnIndex("housesUpdate")));
					houseInfo.setDeveloperInfo(housesCursor
							.getString(housesCursor
									.getColumnIndex("housesDevelopers")));
					houseInfo.setHouseType(housesCursor.getString(housesCursor
							.getColumnIndex("housesType")));
					houseInfo.setPhone(housesCursor.getString(housesCursor
							.getColumnIndex("housesPhone")));
					houseInfo.setEmail(housesCursor.getString(housesCursor
							.getColumnIndex("housesEmail")));
					houseInfo.setIconstar(housesCursor.getString(housesCursor
							.getColumnIndex("houseStar")));
					houseInfo.setHouseCount(housesCursor.getString(housesCursor
							.getColumnIndex("houseCounte")));

					byte[] imageByte = housesCursor.getBlob(housesCursor
							.getColumnIndex("houseImage"));
					// The decoded image goes only into imageCollectionMap, and a blob that fails to
					// decode adds no entry.
					Bitmap image = BitmapFactory.decodeByteArray(imageByte,
							0, imageByte.length);
					if (image != null) {
						MainMenuActivity.imageCollectionMap.put(
								houseInfo.getHouseIcon(), image);
					}
					houseList.add(houseInfo);
				}
				// The cursor is closed once all rows are read; the database itself is closed only
				// after the new view has been embedded.
				housesCursor.close();
				scrollViewBody.removeAllViews();
				Intent intent = new Intent(instance,
						BuildingInfoActivity.class);

				// The whole list travels as one extra under the key BuildingInfoList, the same key
				// the newest and hot tasks use.
				intent.putExtra("BuildingInfoList", houseList);
				Window window = instance.getLocalActivityManager().startActivity(
						"buildingInfoad",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View view = window.getDecorView();
				scrollViewBody.addView(view);
				changeButtonState(buttonCollection);
				welvefenDataBase.closeDataBase();
			}
		});

		// Embeds MoreActivity under the id "buildingInfo", the same id NewSearchThread uses for
		// its list screen.
		buttonMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The more state marks the more tab for changeButtonState, and onResume restores
				// it after login.
				uiState = Const.MORE_STATE;
				// 重新点击时清空列表数据
				stack.clear();
				stackTitle.clear();
				scrollViewBody.removeAllViews();
				Intent intent = new Intent(instance, MoreActivity.class);
				Window window = instance.getLocalActivityManager().startActivity(
						"buildingInfo",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View view = window.getDecorView();
				scrollViewBody.addView(view);
				changeButtonState(buttonMore);
			}
		});
	}

	/**
	 * The analytics onPause call pairs with the onResume call in onResume.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Highlights search, sets main_top_bar through the Button overload, then replaces the body
	 * with SearchMainActivity started under the id "search".
	 */
	private void initSearch() {
		changeButtonState(buttonSearch);
		scrollViewBody.removeAllViews();
		Intent intent = new Intent(this, SearchMainActivity.class);
		Window window = getLocalActivityManager().startActivity("search",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View view = window.getDecorView();
		scrollViewBody.addView(view);
	}

	@Override
	protected void onStart() {
		// The search screen is embedded first on a fresh entry; on a return the current screen
		// stays. onResume, which runs after onStart, may replace it according to the return flags.
		boolean fresh = getLocalActivityManager().getCurrentActivity() == null;
		if (fresh)
			initSearch();
		// The prompt appears only on a fresh entry with none of the six return flags set, and
		// setCancelable(false) makes the user choose one of its two buttons.
		if (fresh && !MainMenuActivity.isCommentUi && !MainMenuActivity.isDetailBack
				&& !MainMenuActivity.isDetailInfoBack
				&& !MainMenuActivity.isWiFiSetting
				&& !MainMenuActivity.isOpinion && !MainMenuActivity.isLogin) {
			alertSite = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否定位？")
					.setPositiveButton("定位", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,int which) {
							// 以位置定位
							if (SoapTool.isWiFiActive(instance)) {
								LocationThread locationThread = new LocationThread(
										instance);
								// doInBackground ignores its parameter. The site state falls into
								// the default branch of changeButtonState, so search is
								// highlighted but the sub top bar is used.
								locationThread.execute("haha");
								// 以位置搜索
								uiState = Const.SITE_STATE;
							} else {
								WifiSetting wifi = new WifiSetting(instance);
								wifi.showDialogForMapSite();
							}
						}
					})
					.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Declining keeps the plain search state, so the next onResume
									// highlights search.
									uiState = Const.SEARCH_STATE;
								}
							}).create();
			alertSite.setCancelable(false);
			alertSite.show();
		}
		super.onStart();
	}

	/**
	 * 按返回键时确认退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, and the activity finishes only when the dialog is
		// confirmed; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(instance.getText(R.string.tishi))
					.setMessage(instance.getText(R.string.sureQuit))
					.setNegativeButton(instance.getText(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton(instance.getText(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_LOADING:
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("AndroidRes");
			dialog.setMessage("I am thinking...");
			return dialog;
		}
		return null;
	}

	/**
	 * The highlight is first restored from uiState; then at most one return branch runs. For
	 * example, with isDetailBack and isCommentUi both true, the detail screen is embedded and only
	 * isDetailBack is cleared, so the comment screen waits for a later onResume.
	 */
	@Override
	protected void onResume() {
		concernButton.setVisibility(View.INVISIBLE);
		changeButtonState(uiState);
		if (isDetailBack) {
			scrollViewBody.removeAllViews();
			Intent intent = new Intent(instance, HouseDetailActivity.class);
			Window window = instance.getLocalActivityManager().startActivity(
					"bsuildingmap",
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			View view = window.getDecorView();
			scrollViewBody.addView(view);
			isDetailBack = false;
			titleLayout.setBackgroundResource(R.drawable.sub_top_bar);
		} else if (isDetailInfoBack) {
			scrollViewBody.removeAllViews();
			Intent intent = new Intent(instance, HouseInfoActivity.class);
			Window window = instance.getLocalActivityManager().startActivity(
					"bsuildingmdp",
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			View view = window.getDecorView();
			scrollViewBody.addView(view);
			isDetailInfoBack = false;
			titleLayout.setBackgroundResource(R.drawable.sub_top_bar);
		} else if (isCommentUi) {
			scrollViewBody.removeAllViews();
			Intent intent = new Intent(instance, MyCommentActivity.class);
			Window window = instance.getLocalActivityManager().startActivity(
					"bsuildingmdp",
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			View view = window.getDecorView();
			scrollViewBody.addView(view);
			isCommentUi = false;
			titleLayout.setBackgroundResource(R.drawable.sub_top_bar);
		} else if (isOpinion) {
			scrollViewBody.removeAllViews();
			Intent intent = new Intent(instance, OpinionActivity.class);
			Window window = instance.getLocalActivityManager().startActivity(
					"opinion", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			View view = window.getDecorView();
			scrollViewBody.addView(view);
			isOpinion = false;
			titleLayout.setBackgroundResource(R.drawable.sub_top_bar);
		} else if (isLogin) {
			// The login return re-embeds the more screen under the id "opinion", the same id the
			// opinion branch uses.
			scrollViewBody.removeAllViews();
			Intent intent = new Intent(instance, MoreActivity.class);
			Window window = instance.getLocalActivityManager().startActivity(
					"opinion", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			View view = window.getDecorView();
			scrollViewBody.addView(view);
			uiState = Const.MORE_STATE;
			isLogin = false;
			titleLayout.setBackgroundResource(R.drawable.sub_top_bar);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Exchanges the oauth_verifier from the callback URI for an access token; the static client
	 * and request token are created only if they are still null.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Uri uri = intent.getData();
		String token = null;
		String tokenSecret = null;
		String user_id = null;
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			try {
				if (weibo == null) {
					weibo = new Weibo();
				}
				if (requestToken == null) {
					requestToken = weibo.getOAuthRequestToken(CALLBACK_URL);
				}
				// A null token leaves token and tokenSecret null, so nothing is stored, yet
				// isWeibo is still set below.
				AccessToken newToken = requestToken.getAccessToken(verifier);
				if (newToken != null) {
					token = newToken.getToken();
					tokenSecret = newToken.getTokenSecret();
					user_id = String.valueOf(newToken.getUserId());
				}
				// Reloads the same "woboo" preferences that onCreate opened.
				sha = getSharedPreferences("woboo", Context.MODE_PRIVATE);
				if (token != null && token != "" && tokenSecret != null
						&& tokenSecret != "") {
					// Each value is committed on its own; after storing, the client is given the
					// user id and token pair for later calls.
					sha.edit().putString("token", token).commit();
					sha.edit().putString("tokenSecret", tokenSecret).commit();
					sha.edit().putString("user_id", user_id).commit();
					weibo.setUserId(user_id);
					weibo.setToken(token, tokenSecret);
				}
				isWeibo = true;
			} catch (WeiboException e) {
				e.printStackTrace();
				Toast.makeText(instance, instance.getText(R.string.checkFail),
						Toast.LENGTH_SHORT).show();
				// Dropping both statics forces a new client and request token on the next
				// callback.
				requestToken = null;
				weibo = null;
			}
		}
		super.onNewIntent(intent);
	}

	// 按界面状态改变按钮状态
	public void changeButtonState(int uiState) {
		buttonSearch.setBackgroundResource(R.drawable.search_btn);
		buttonNewest.setBackgroundResource(R.drawable.new_btn);
		buttonHot.setBackgroundResource(R.drawable.hot_btn);
		buttonCollection.setBackgroundResource(R.drawable.attention_btn);
		buttonMore.setBackgroundResource(R.drawable.more_btn);

		if (uiState == Const.MORE_STATE) {
			buttonMore.setBackgroundResource(R.drawable.more_btn_down);
		} else if (uiState == Const.NEWEST_STATE) {
			buttonNewest.setBackgroundResource(R.drawable.new_btn_down);
		} else if (uiState == Const.HOT_STATE) {
			buttonHot.setBackgroundResource(R.drawable.hot_btn_down);
		} else if (uiState == Const.COLLECTION_STATE) {
			buttonCollection.setBackgroundResource(R.drawable.attention_btn_down);
		} else {
			buttonSearch.setBackgroundResource(R.drawable.search_btn_down);
		}

		if (uiState != Const.SEARCH_STATE) {
			titleLayout.setBackgroundResource(R.drawable.sub_top_bar);
		} else {
			titleLayout.setBackgroundResource(R.drawable.main_top_bar);
		}

	}

	/** 点击按钮时改变状态 */
	private void changeButtonState(Button button) {
		buttonSearch.setBackgroundResource(R.drawable.search_btn);
		buttonNewest.setBackgroundResource(R.drawable.new_btn);
		buttonHot.setBackgroundResource(R.drawable.hot_btn);
		buttonCollection.setBackgroundResource(R.drawable.attention_btn);
		buttonMore.setBackgroundResource(R.drawable.more_btn);

		if (button == buttonMore) {
			button.setBackgroundResource(R.drawable.more_btn_down);
		} else if (button == buttonNewest) {
			button.setBackgroundResource(R.drawable.new_btn_down);
		} else if (button == buttonHot) {
			button.setBackgroundResource(R.drawable.hot_btn_down);
		} else if (button == buttonCollection) {
			button.setBackgroundResource(R.drawable.attention_btn_down);
		} else {
			button.setBackgroundResource(R.drawable.search_btn_down);
		}

		if (button != buttonSearch) {
			titleLayout.setBackgroundResource(R.drawable.sub_top_bar);
		} else {
			titleLayout.setBackgroundResource(R.drawable.main_top_bar);
		}

	}

	/**
	 * Runs when the location prompt is accepted: shows a wait dialog, gets a position and a site
	 * search result off the UI thread, then embeds the map screen or shows a failure toast.
	 */
	class LocationThread extends AsyncTask<String, Integer, GeoPoint> {
		Context context;
		Location location;
		AlertDialog dialog;
		/**
		 * Start of the 15000 ms wait window measured in doInBackground.
		 */
		long currentTime;
		String city = null;
		GeoPoint gp;
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when location fails
		 * or the request throws.
		 */
		ArrayList<HouseInfo> houseSearchArrayList = null;

		LocationThread(Context context) {
			this.context = context;
		}

		/**
		 * Polls getCoordinates every 500 ms until it returns a location or 15000 ms have passed,
		 * which allows about 30 retries after the first call; an interrupted sleep is ignored and
		 * polling continues.
		 */
		@Override
		protected GeoPoint doInBackground(String... params) {

			GoogleMapTool googleMapTool = new GoogleMapTool(context);
			currentTime = System.currentTimeMillis();
			Location location = GoogleMapTool.getCoordinates(context);
			// 最多等待 15 秒获取位置
			while (location == null) {
				if ((System.currentTimeMillis() - currentTime) < 15000) {
					location = null;
					try {
						Thread.sleep(500);
						location = GoogleMapTool.getCoordinates(context);
					} catch (InterruptedException e) {
					}
				} else {
					break;
				}
			}
			gp = googleMapTool.getGeoByLocation(location);

			// 由当前位置 得到城市信息
			if (gp == null) {
				city = null;
			} else {
				// The resolved city is saved to preferences only when it is non-null, and the
				// newest and hot buttons then use it.
				city = googleMapTool.getAddressStringbyGeoPoint(gp);
				if (city != null) {
					cityShared = instance.getSharedPreferences("City",
							MODE_PRIVATE);
					cityShared.edit().putString("currentCity", city).commit();
				}
				TransformXml transformXml = new TransformXml();
				// The request is built from the GeoPoint itself, so the site search runs even if
				// no city name was resolved.
				String url = transformXml.getSiteSearchXml(gp, 0,
						requestNumber, sortByType);
				String response = null;
				Log.e("MainMenuActivity", url);
				// Any exception from the request or the parse is only logged, so the list stays
				// null or keeps whatever the parse returned.
				try {
					response = SoapTool.getResponseXml(url);
					houseSearchArrayList = SoapTool.getXmlParseList(
							new HouseHandler(), response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return gp;
		}

		@Override
		protected void onPostExecute(GeoPoint result) {
			// A null result means location failed. The site search request and its parsing ran in
			// doInBackground, so the progress dialog stays up until they finish.
			if (result == null) {
				// 定位失败
				Toast.makeText(context, context.getText(R.string.siteFail),
						Toast.LENGTH_LONG).show();
			} else {
				if (houseSearchArrayList != null
						&& houseSearchArrayList.size() > 0) {
					ArrayList<OverlayItem> listArrayList = new ArrayList<OverlayItem>();
					for (int i = 0; i < houseSearchArrayList.size(); i++) {
						// Latitude and longitude strings become integer microdegrees, so a
						// latitude of "39.5" becomes 39500000; a value that is not numeric throws
						// NumberFormatException on the UI thread.
						listArrayList
								.add(new OverlayItem(
										new GeoPoint(
												(int) (Float.parseFloat(houseSearchArrayList
														.get(i).getLatitude()) * 1E6),
												(int) (Float.parseFloat(houseSearchArrayList
														.get(i).getLongitude()) * 1E6)),
										houseSearchArrayList.get(i)
												.getHouseName(), houseSearchArrayList
												.get(i).getHouseAddress()));
						Log.e("MainMenuActivitySite",
								Float.parseFloat(houseSearchArrayList.get(i)
										.getLatitude())
										+ ":"
										+ Float.parseFloat(houseSearchArrayList
												.get(i).getLongitude()));
						Log.e("MainMenuActivitySite",
								Float.parseFloat(houseSearchArrayList.get(i)
										.getLatitude())
										* 1E6
										+ ":"
										+ Float.parseFloat(houseSearchArrayList
												.get(i).getLongitude()) * 1E6);
					}
					// Both extras are built by the same loop, so index i in each list refers to
					// the same house.
					scrollViewBody.removeAllViews();
					Intent intent = new Intent(instance, HouseMapActivity.class);
					// 把房屋列表信息传递过去
					intent.putExtra("BuildingInfoList", houseSearchArrayList);
					intent.putExtra("SearchInfoList", listArrayList);

					Window window = instance.getLocalActivityManager().startActivity(
							"search11",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View view = window.getDecorView();
					scrollViewBody.addView(view);
				} else {
					Toast.makeText(context, context.getText(R.string.getfail),
							Toast.LENGTH_LONG).show();
				}

			}
			// Dismissed on every path, because both the failure and the success branches fall
			// through to here.
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}

		/**
		 * Runs on the UI thread before doInBackground, so the wait dialog is showing before
		 * location polling starts.
		 */
		@Override
		protected void onPreExecute() {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.progressdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			builder.setTitle(getText(R.string.tishi));
			TextView textView = (TextView) view
					.findViewById(R.id.TextView_Wait);
			textView.setText("正在定位，请稍后...");
			dialog = builder.create();
			dialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * 读取最新或热点房屋列表
	 * 
	 */
	class NewSearchThread extends AsyncTask<String, Integer, ArrayList<HouseInfo>> {

		private Context context;
		/**
		 * Set in doInBackground and also returned as the result.
		 */
		private ArrayList<HouseInfo> houseList;
		AlertDialog dialog;

		public NewSearchThread(Context context) {
			this.context = context;
		}

		/**
		 * Expects the request URL as params[0]. The four checked exceptions each yield a null
		 * result; any other exception is not caught here.
		 */
		@Override
		protected ArrayList<HouseInfo> doInBackground(String... params) {
			String url = params[0];
			Log.e("MainMenu", url);
			try {
				String response = SoapTool.getResponseXml(url);
				houseList = SoapTool.getXmlParseList(new HouseHandler(),
						response);
			} catch (IOException e1) {
				houseList = null;
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				houseList = null;
				e1.printStackTrace();
			} catch (ParserConfigurationException e1) {
				houseList = null;
				e1.printStackTrace();
			} catch (SAXException e1) {
				houseList = null;
				e1.printStackTrace();
			}
			return houseList;
		}

		/**
		 * A non-null list, even an empty one, is embedded; only null shows the getfail toast. The
		 * dialog is dismissed on both paths.
		 */
		@Override
		protected void onPostExecute(ArrayList<HouseInfo> result) {

			// 跳转列表页面
			if (result != null) {
				scrollViewBody.removeAllViews();
				Intent intent = new Intent(instance,
						BuildingInfoActivity.class);

				intent.putExtra("BuildingInfoList", result);
				// ui状态
				if (MainMenuActivity.this.isNew) {
					changeButtonState(buttonNewest);
					uiState = Const.NEWEST_STATE;
				} else {
					changeButtonState(buttonHot);
					uiState = Const.HOT_STATE;
				}
				Window window = instance.getLocalActivityManager()
						.startActivity("buildingInfo",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View view = window.getDecorView();
				scrollViewBody.addView(view);
				if (dialog != null) {
					dialog.dismiss(); // 将Dialog关闭
				}
			} else {
				if (dialog != null) {
					dialog.dismiss(); // 将Dialog关闭
				}
				Toast.makeText(context, instance.getText(R.string.getfail),
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		/**
		 * Same wait dialog as LocationThread, but the message text from the layout is left
		 * unchanged.
		 */
		@Override
		protected void onPreExecute() {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.progressdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			builder.setTitle(getText(R.string.tishi));
			dialog = builder.create();
			dialog.show();
			super.onPreExecute();
		}
	}

}
