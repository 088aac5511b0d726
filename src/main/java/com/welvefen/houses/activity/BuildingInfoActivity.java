/*
 * Shows a scrolling list of housing projects inside the host screen held by MainMenuActivity,
 * whose static uiState picks the title, the back button, the footer button and which actions
 * apply. The list arrives as an intent extra, or is taken back off MainMenuActivity's stacks when
 * returning from a detail page. The footer button sends a paging request built by TransformXml,
 * and BuildingInfoAddThread appends the parsed houses to the same list the adapter reads. Tapping
 * a row runs HouseDeatailThread, which gathers comments and a price entry from the local database
 * or the SOAP service, opens HouseDetailActivity, and pushes the list and search condition so they
 * can be restored later.
 */
package com.welvefen.houses.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.activity.R;
import com.welvefen.houses.db.WelvefenDataBase;
import com.welvefen.houses.info.CommentInfo;
import com.welvefen.houses.info.CommentPriceInfo;
import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.info.SerachConditionInfo;
import com.welvefen.houses.info.UserInfo;
import com.welvefen.houses.tools.CommentHandler;
import com.welvefen.houses.tools.CommentPriceHandler;
import com.welvefen.houses.tools.HouseHandler;
import com.welvefen.houses.tools.LoadBitmapThread;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.TransformXml;
import com.welvefen.houses.tools.WifiSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class BuildingInfoActivity extends ListActivity {
	ListView houseListView;
	LayoutInflater inflater;
	/**
	 * The same ArrayList object is handed to the adapter, so paging appends, context-menu deletes
	 * and stack pushes all act on what the list shows.
	 */
	ArrayList<HouseInfo> houseList = null;
	LoadBitmapThread loadBitmapThread;
	String houseName = null;
	String titleName = null;
	/**
	 * Static so the last tapped row survives this activity being recreated; onCreate keeps it only
	 * when the list is restored from the stack.
	 */
	static int selectedNum = 0;
	SerachConditionInfo serachConditionInfo;
	BuildingInfoAdapter buildingInfoAdapter;
	/**
	 * Filled by HouseDeatailThread from the database or the service and put into the detail map;
	 * each detail load replaces both lists.
	 */
	ArrayList commentList;
	ArrayList commentPriceList;
	/**
	 * Replaced at the start of every detail load, so a map returned by an earlier task is never
	 * changed by a later one.
	 */
	HashMap<String, Object> hashMap;
	String responseXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>141</cr><data><ol><house><houseid>003</houseid><houseiconurl>http://www.images.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</houseiconurl><houseaddress>九华山庄</houseaddress><date>2010年10月28日</date><price>18000</price><update>true</update><developerinfo>示例地产有限公司</developerinfo><detail>示例市示例区示例路1号</detail><size>100</size><star>3</star><propertytype>ssssss</propertytype><phone>000000000</phone><email>contact1@mail.example</email></house><house><houseid>004</houseid><houseiconurl>http://www.images.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</houseiconurl><houseaddress>颐和家园</houseaddress><date>2010年10月28日</date><price>30000</price><update>true</update><developerinfo>示例房地产开发有限公司</developerinfo><detail>禧福会国际社区</detail><size>34234</size><star>1</star><propertytype>rrrrr</propertytype><phone>0000000000</phone><email>contact2@mail.example</email></house></ol></data></rsp>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_search);
		houseListView = getListView();
		// This footer button loads the next page. It is not added for favourites, and for search
		// only when the search is an area search.
		Button bu = new Button(this);

		if (MainMenuActivity.uiState == Const.COLLECTION_STATE) {

		} else if (MainMenuActivity.uiState == Const.SEARCH_STATE) {
			if (MainMenuActivity.isAreaSerach) {
				bu.setText(getText(R.string.look));
				houseListView.addFooterView(bu);
			}
		} else {
			bu.setText(getText(R.string.look));
			houseListView.addFooterView(bu);
		}
		houseListView.setCacheColorHint(Color.TRANSPARENT);
		houseListView.setVerticalScrollBarEnabled(false);
		// The extra is set by whoever opened this list; it is null when the host restarts this
		// activity after leaving a detail page.
		houseList = (ArrayList<HouseInfo>) this.getIntent().getSerializableExtra("BuildingInfoList");
		serachConditionInfo = (SerachConditionInfo) getIntent().getSerializableExtra("serachConditionInfo");
		// Both stacks are pushed together in HouseDeatailThread.onPostExecute, so popping one from
		// each keeps the list and its search condition paired.
		if (houseList == null && !MainMenuActivity.stack.isEmpty()) {
			houseList = (ArrayList<HouseInfo>) MainMenuActivity.stack.pop();
			serachConditionInfo = MainMenuActivity.stackSearch.pop();
		} else {
			// A list that arrived fresh starts at the top, so a position left over from another
			// list is not reused.
			selectedNum = 0;
		}
		// Must be set before setAdapter, because getView inflates rows with this outer inflater,
		// not with the adapter's context.
		inflater = LayoutInflater.from(this);
		buildingInfoAdapter = new BuildingInfoAdapter(MainMenuActivity.instance, houseList);
		houseListView.setAdapter(buildingInfoAdapter);
		// Scrolls back to the row tapped before the detail page opened, or to row 0 for a new
		// list.
		houseListView.setSelection(selectedNum);
		
		// Each state sets its own title; only the search and more states show the back button, and
		// only the favourites state gets the long-press delete menu.
		if (MainMenuActivity.uiState == Const.HOT_STATE) {
			MainMenuActivity.backButton.setVisibility(View.INVISIBLE);
			titleName = "热销";

		} else if (MainMenuActivity.uiState == Const.NEWEST_STATE) {
			MainMenuActivity.backButton.setVisibility(View.INVISIBLE);
			titleName = "最新";

		} else if (MainMenuActivity.uiState == Const.SEARCH_STATE) {
			MainMenuActivity.backButton.setVisibility(View.VISIBLE);
			titleName = "搜索";
		} else if (MainMenuActivity.uiState == Const.COLLECTION_STATE) {
			MainMenuActivity.backButton.setVisibility(View.INVISIBLE);
			registerForContextMenu(houseListView);
			titleName = "我的关注";
		} else if (MainMenuActivity.uiState == Const.MORE_STATE) {
			MainMenuActivity.backButton.setVisibility(View.VISIBLE);
			titleName = "更多";
		}
		MainMenuActivity.titleTextView.setText(titleName);
		// The concern button belongs to the detail page and is hidden while this list is shown.
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		// 返回按钮
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Back leads to the search screen in the search state and to the More screen
				// in the more state.
				// In the other states the back button is hidden.
				if (MainMenuActivity.uiState == Const.SEARCH_STATE) {
					// The host body is cleared first so that only the newly started activity's
					// window sits in the scroll view.
					MainMenuActivity.scrollViewBody.removeAllViews();
					Intent intent = new Intent(MainMenuActivity.instance, SearchMainActivity.class);
					View view = MainMenuActivity.instance.getLocalActivityManager().startActivity("buildingInfo",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					MainMenuActivity.scrollViewBody.addView(view);
					// The search screen needs the plain top bar background restored.
					MainMenuActivity.titleLayout.setBackgroundResource(R.drawable.main_top_bar);
				} else if (MainMenuActivity.uiState == Const.MORE_STATE) {
					MainMenuActivity.scrollViewBody.removeAllViews();
					Intent intent = new Intent(MainMenuActivity.instance, MoreActivity.class);
					View view = MainMenuActivity.instance.getLocalActivityManager().startActivity("buildingInfo",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					MainMenuActivity.scrollViewBody.addView(view);
				}
			}
		});
		houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions index houseList directly, because getItemId returns the position
				// itself.
				HouseInfo houseInfo = houseList.get(position);
				BuildingInfoActivity.selectedNum = position;
				// 网络判断
				if (MainMenuActivity.uiState == Const.COLLECTION_STATE) {
					HouseDeatailThread houseDeatailThread = new HouseDeatailThread(MainMenuActivity.instance);
					houseDeatailThread.execute(houseInfo);
				} else {
					// Outside favourites the details come from the network, so without active
					// Wi-Fi the settings dialog is shown instead of starting the task.
					if (SoapTool.isWiFiActive(MainMenuActivity.instance)) {
						HouseDeatailThread houseDeatailThread = new HouseDeatailThread(MainMenuActivity.instance);
						houseDeatailThread.execute(houseInfo);
					} else {
						WifiSetting wifi = new WifiSetting(MainMenuActivity.instance);
						wifi.showDialog();
					}
				}

			}
		});
		bu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TransformXml transformXml = new TransformXml();
				String requestAdd = null;
				// The next page starts after the rows already shown: with 20 houses loaded, the
				// request asks for requestNumber houses from offset 20.
				int startNum = houseList.size();
				// An unset city preference yields the empty string, which is sent as is.
				String city=MainMenuActivity.instance.getSharedPreferences("City", Context.MODE_PRIVATE).getString("currentCity", "");
				switch (MainMenuActivity.uiState) {
				case Const.HOT_STATE:
					// The hot and newest requests differ only in their first argument.
					requestAdd = transformXml.getBulidingXml(1, city,startNum, MainMenuActivity.requestNumber,
							MainMenuActivity.sortByType);
					break;
				case Const.NEWEST_STATE:
					requestAdd = transformXml.getBulidingXml(0, city,startNum, MainMenuActivity.requestNumber,
							MainMenuActivity.sortByType);
					break;
				case Const.SEARCH_STATE:
					// A null search condition or a non-area search leaves requestAdd null, which
					// leads to the no-data toast below.
					if (serachConditionInfo != null)
						if (MainMenuActivity.isAreaSerach) {
							requestAdd = transformXml.getSearchXml(serachConditionInfo.getAreaSelected(),
									serachConditionInfo.getDeveloperSelected(), serachConditionInfo.getPriceSelected(),
									serachConditionInfo.getTypeSelected(), startNum, MainMenuActivity.requestNumber,
									MainMenuActivity.sortByType);
						}
					break;
				default:
					break;
				}
				// With no request to send there is nothing more to load.
				if (requestAdd == null) {
					Toast.makeText(MainMenuActivity.instance, getText(R.string.noData), Toast.LENGTH_SHORT).show();
					return;
				}
				// The task appends to houseList on the UI thread once its parse is done.
				BuildingInfoAddThread buildingInfoAddThread = new BuildingInfoAddThread(MainMenuActivity.instance);
				buildingInfoAddThread.execute(requestAdd);
			}
		});
	}

	// 创建菜单
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Registered only in the favourites state, so this menu only appears for stored houses.
		menu.add(0, Menu.FIRST, 0, getText(R.string.delete));
		menu.add(0, Menu.FIRST + 1, 1, getText(R.string.back));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	// 菜单选项选择
	public boolean onContextItemSelected(MenuItem item) {
		// Because getItemId returns the position, info.id is the row index into houseList.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		WelvefenDataBase welvefenDataBase = new WelvefenDataBase(MainMenuActivity.instance);
		switch (item.getItemId()) {
		// Comments for the house are deleted before the house row itself, then the row leaves the
		// list and the adapter is told to redraw.
		case Menu.FIRST:
			welvefenDataBase.openDataBase();
			welvefenDataBase.deleteCommentByHousesId(houseList.get((int) info.id).getHouseId());
			welvefenDataBase.deleteHousesByHousesId(houseList.get((int) info.id).getHouseId());
			houseList.remove(houseList.get((int) info.id));
			buildingInfoAdapter.notifyDataSetChanged();
			welvefenDataBase.closeDataBase();
			return true;
		// The back item only closes the menu.
		case Menu.FIRST + 1:
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Reads directly from the list reference it was given, so rows added to or removed from the
	 * activity's list show up after notifyDataSetChanged.
	 */
	class BuildingInfoAdapter extends BaseAdapter {
		Context context;
		HouseInfo house;
		private ArrayList<HouseInfo> houseList;

		public BuildingInfoAdapter(Context context, ArrayList<HouseInfo> houseList) {
			this.context = context;
			this.houseList = houseList;

		}

		public int getCount() {
			return houseList.size();
		}

		public Object getItem(int position) {
			return houseList.get(position);
		}

		/**
		 * Row ids are positions; the context menu handler relies on this to find the house.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row for each call and fills it from the house at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.buildinginfo_row, null);
			final ProgressBar pb = (ProgressBar) view.findViewById(R.id.loadingProgress);
			final ImageView houseIV = (ImageView) view.findViewById(R.id.house_ImageView);
			TextView nameTV = (TextView) view.findViewById(R.id.houseName_TextView);
			TextView developerTV = (TextView) view.findViewById(R.id.developer_TextView);
			TextView dateTV = (TextView) view.findViewById(R.id.date_TextView);
			ImageView saleState=(ImageView)view.findViewById(R.id.ImageViewSaleState);
			// The house field is overwritten on every call and only means the row being built
			// right now.
			house = houseList.get(position);
			Bitmap bitmap = null;
			// The icon URL is the key: the main image cache is checked first, then the favourites
			// cache; a cached entry whose value is null leaves the layout's default image.
			if (MainMenuActivity.imageMap.containsKey(house.getHouseIcon())) {
				bitmap = MainMenuActivity.imageMap.get(house.getHouseIcon());
				if (bitmap != null) {
					houseIV.setImageBitmap(bitmap);
					Log.e("MainMenu222", bitmap.toString());
				}
			} else {
				if (MainMenuActivity.imageCollectionMap.containsKey(house.getHouseIcon())) {
					bitmap = MainMenuActivity.imageCollectionMap.get(house.getHouseIcon());
					if (bitmap != null) {
						houseIV.setImageBitmap(bitmap);
					}
				} else {
					// With no cache entry the spinner replaces the image until LoadBitmapThread
					// has the picture, which it is given the views to update.
					pb.setVisibility(View.VISIBLE);
					houseIV.setVisibility(View.GONE);
					loadBitmapThread = new LoadBitmapThread();
					
					loadBitmapThread.execute(house.getHouseIcon(), houseIV, pb);
					
				}
			}
			nameTV.setText(house.getHouseName());
			developerTV.setText("开发商：" + house.getDeveloperInfo());
			dateTV.setText("地址：" + house.getHouseAddress());
			
			// 销售状态判断
			if (MainMenuActivity.uiState == Const.HOT_STATE) 
			{
				// Only the hot list shows sale state: "-1" gives the waiting image, "0" the
				// on-sale image, any other value the sold image, and a missing state the waiting
				// image.
				if (house.getState() != null) 
	    		{
	    			if (house.getState().equalsIgnoreCase("-1")) 
	    			{
	    				saleState.setImageResource(R.drawable.wait_sale);
	    			} else if (house.getState().equalsIgnoreCase("0")) 
	    			{
	    				saleState.setImageResource(R.drawable.saling);
	    			}else{
	    				saleState.setImageResource(R.drawable.saled);
	    			}
	    		}else{
	    			saleState.setImageResource(R.drawable.wait_sale);
	    		}
			}else{
				saleState.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Fetches one more page of houses in the background and appends it to the shown list, with a
	 * dialog up while it runs.
	 */
	class BuildingInfoAddThread extends AsyncTask<String, Integer, ArrayList<HouseInfo>> {
		private ArrayList<HouseInfo> houseAddList;
		private Context context;
		BuildingInfoAdapter buildAdapter;
		AlertDialog dialog;

		public BuildingInfoAddThread(Context context) {
			this.context = context;
		}

		/**
		 * A null result means a network or parse failure and shows the fail toast; an empty list
		 * means no more houses; the dialog is dismissed in every branch.
		 */
		protected void onPostExecute(ArrayList<HouseInfo> result) {
			if (result == null) {
				if (dialog != null) dialog.dismiss();
				Toast.makeText(context, context.getText(R.string.fail), Toast.LENGTH_SHORT).show();
			} else {
				// Rows are added one by one to the activity's houseList, which the adapter shares,
				// before one redraw.
				if (result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						houseList.add(result.get(i));
					}
					buildingInfoAdapter.notifyDataSetChanged();
					if (dialog != null) dialog.dismiss();
				} else {
					if (dialog != null) dialog.dismiss();
					Toast.makeText(context, context.getText(R.string.noData), Toast.LENGTH_SHORT).show();
				}
			}

			super.onPostExecute(result);
		}

		/**
		 * The progress dialog is created on the UI thread before the background work starts, so
		 * every onPostExecute branch can dismiss it.
		 */
		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View loadingLayout = inflater.inflate(R.layout.progressdialog, null);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setView(loadingLayout);
			dialogBuilder.setTitle(getText(R.string.tishi));
			dialog = dialogBuilder.create();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HouseInfo> doInBackground(String... params) {
			try {
				// params[0] is the request XML from the footer button; the reply is parsed into
				// HouseInfo objects by HouseHandler.
				String resposeBuildingInfo = SoapTool.getResponseXml(params[0]);
				houseAddList = SoapTool.getXmlParseList(new HouseHandler(), resposeBuildingInfo);
			} catch (IOException e) {
				houseAddList = null;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				houseAddList = null;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				houseAddList = null;
				e.printStackTrace();
			} catch (SAXException e) {
				houseAddList = null;
				e.printStackTrace();
			}

			return houseAddList;
		}
	}

	/*
	 * 设定详细页面所需要的数据
	 */
	class HouseDeatailThread extends AsyncTask<HouseInfo, Integer, HashMap<String, Object>> {
		/**
		 * Loads everything the detail page needs for one house into a map and, on success, swaps
		 * the host body to HouseDetailActivity.
		 */
		AlertDialog dialog;
		TransformXml transformXml;
		SoapTool soapTool;
		String commentRequest;
		String commentReponse;
		String commentPriceRequest;
		String commentPriceResponse;
		CommentHandler commentHandler;
		CommentPriceHandler commentPriceHandler;
		Context context;

		HouseDeatailThread(Context context) {
			this.context = context;
			transformXml = new TransformXml();
			soapTool = new SoapTool();
		}

		/**
		 * A non-empty map holds at least "commentList" and "houseInfo"; an empty one means the
		 * load failed and only the fail toast is shown.
		 */
		protected void onPostExecute(HashMap<String, Object> result) {
			if (!result.isEmpty()) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance, HouseDetailActivity.class);
				intent.putExtra("mapInfo", result);
				View view = MainMenuActivity.instance.getLocalActivityManager().startActivity("huseInfo2a23",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				MainMenuActivity.scrollViewBody.addView(view);
				// Pushed after the detail page is started, so onCreate can pop the list and search
				// condition when this list is shown again.
				MainMenuActivity.stack.add(houseList);
				MainMenuActivity.stackSearch.add(serachConditionInfo);
				if (dialog != null) dialog.dismiss();
			} else {
				if (dialog != null) dialog.dismiss();
				Toast.makeText(MainMenuActivity.instance, context.getText(R.string.getfail), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View loadingLayout = inflater.inflate(R.layout.progressdialog, null);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setView(loadingLayout);
			dialogBuilder.setTitle(getText(R.string.tishi));
			dialog = dialogBuilder.create();
			dialog.show();
			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread, with params[0] as the tapped house.
		 */
		@Override
		protected HashMap<String, Object> doInBackground(HouseInfo... params) {
			// Each detail load fills a map of its own; an empty one means the load failed.
			hashMap = new HashMap<String, Object>();
			// Favourites are read from the local database. This is also why the click handler
			// skips the Wi-Fi check for this state.
			if (MainMenuActivity.uiState == Const.COLLECTION_STATE) {
				// Comments and the average price come from the stored tables keyed by the house
				// id, and no network is used.
				WelvefenDataBase welvefenDataBase = new WelvefenDataBase(MainMenuActivity.instance);
				welvefenDataBase.openDataBase();
				Cursor commentCursor = welvefenDataBase.queryCommentByHousesId(params[0].getHouseId());
				Cursor commentPriceCursor = welvefenDataBase.queryHousesByHousesId(params[0].getHouseId());
				commentList = new ArrayList<CommentInfo>();
				commentPriceList = new ArrayList<CommentPriceInfo>();
				// Each comment row becomes a CommentInfo with its own UserInfo; the integer userId
				// is turned into a string by concatenation.
				while (commentCursor.moveToNext()) {
					CommentInfo commentInfo = new CommentInfo();
					UserInfo user = new UserInfo();
					user.setUserId("" + commentCursor.getInt(commentCursor.getColumnIndex("userId")));
					user.setUserName(commentCursor.getString(commentCursor.getColumnIndex("userName")));
					commentInfo.setUser(user);
					commentInfo.setAttention((commentCursor.getString(commentCursor.getColumnIndex("attention"))));
					commentInfo.setContent(commentCursor.getString(commentCursor.getColumnIndex("content")));
					commentInfo.setCommentdate(commentCursor.getString(commentCursor.getColumnIndex("commentDate")));
					
					commentList.add(commentInfo);
				}
				// Only the priceaverage column is read from each stored house row.
				while (commentPriceCursor.moveToNext()) {
					CommentPriceInfo commentPriceInfo = new CommentPriceInfo();
					commentPriceInfo.setPriceaverage(commentPriceCursor.getString(commentPriceCursor
							.getColumnIndex("priceaverage")));
					commentPriceList.add(commentPriceInfo);
				}
				commentCursor.close();
				// Both cursors are closed before the database is closed.
				commentPriceCursor.close();
				welvefenDataBase.closeDataBase();
			} else {
				// The comment request starts at offset 0 and asks for requestNumber comments; the
				// price request needs only the house id.
				commentRequest = transformXml.getCommentXml(params[0].getHouseId(), 0, MainMenuActivity.requestNumber, 1);
				commentPriceRequest = transformXml.getPriceCommentXml(params[0].getHouseId());
				commentHandler = new CommentHandler();
				commentPriceHandler = new CommentPriceHandler();
				try {
					// Both replies are fetched before either is parsed, so any failure in fetching
					// or parsing returns the still-empty map.
					commentReponse = SoapTool.getResponseXml(commentRequest);
					Log.v("INfo_commentReponse", commentReponse);
					commentPriceResponse = SoapTool.getResponseXml(commentPriceRequest);
					commentList = SoapTool.getXmlParseList(commentHandler, commentReponse);
					commentPriceList = SoapTool.getXmlParseList(commentPriceHandler, commentPriceResponse);
				} catch (IOException e) {
					e.printStackTrace();
					// Returning the empty map makes onPostExecute show the fail toast instead of
					// opening details.
					return hashMap;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return hashMap;
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					return hashMap;
				} catch (SAXException e) {
					e.printStackTrace();
					return hashMap;
				}
			}
			// "commentPriceInfo" is only put when at least one price row came back.
			hashMap.put("commentList", commentList);
			if (commentPriceList != null)
				if (commentPriceList.size() > 0) {
					hashMap.put("commentPriceInfo", commentPriceList.get(0));
				}
			// The tapped house goes into the map with its comments, so the detail page gets one
			// serializable extra.
			hashMap.put("houseInfo", params[0]);
			return hashMap;
		}
	}

	// 监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and asks for confirmation; confirming finishes the host
		// MainMenuActivity, while cancel just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(BuildingInfoActivity.this).setTitle(getText(R.string.tishi)).setMessage(
					getText(R.string.sureQuit))
					.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton(getText(R.string.sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainMenuActivity.instance.finish();
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The analytics session is resumed here and paused in onPause, so the two calls stay paired.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
