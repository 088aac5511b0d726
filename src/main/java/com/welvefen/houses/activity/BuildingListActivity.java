/*
 * Shows a paged list of buildings inside the host MainMenuActivity, which embeds child activities
 * in its scrollViewBody through its local activity manager. The list comes from the "BuildingList"
 * intent extra; when that extra is absent, the list and its title are popped from
 * MainMenuActivity.stack and stackTitle, which BuildingInfoThread pushes just before it opens the
 * detail screen. Tapping a row fetches that building's houses on an AsyncTask and, on success,
 * swaps the body for BuildingInfoActivity. The footer button fetches the next page at an offset
 * equal to the current list size and appends the rows to the list the adapter shows. Static state
 * in MainMenuActivity (title bar, buttons, uiState, requestNumber, sortByType) sets both the
 * header and the request parameters.
 */
package com.welvefen.houses.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.BuildingInfo;
import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.tools.BuildingHandler;
import com.welvefen.houses.tools.HouseHandler;
import com.welvefen.houses.tools.LoadBitmapThread;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.TransformXml;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class BuildingListActivity extends ListActivity {

	/**
	 * Shared by reference with the adapter and appended to by BuildingAddThread. Its size is the
	 * offset of the next page request, and it is pushed onto MainMenuActivity.stack when a detail
	 * screen opens.
	 */
	ArrayList<BuildingInfo> areaList = null;
	private ListView areaListView;
	AreaSearchAdapter areaSearchAdapter;
	LayoutInflater  inflater;
	LoadBitmapThread loadBitmapThread;
	TransformXml transformXml;
	/**
	 * Holds the most recently tapped row. It is assigned before the detail request starts, and
	 * being static it outlives this activity instance.
	 */
	static BuildingInfo buildingInfo;
	
	String params = "";
	/**
	 * Taken from the intent or the stack. It is passed on to the detail screen and pushed with the
	 * list so the header can be restored later.
	 */
	String titleName=null;
	

	String responseXml="<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>141</cr><data><ol><house><houseid>001</houseid><houseiconurl>http://www.houses.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</houseiconurl><houseaddress>示例花园</houseaddress><date>2010年10月28日</date><price>20000</price><state>1</state><shopping>国贸</shopping><update>true</update><developerinfo>示例置业集团</developerinfo><detail>示例市示例区示例路1号</detail><size>100</size><star>hhhhh</star><propertytype>ssssss</propertytype><phone>010000001</phone><email>sales@realty-a.example</email></house><house><houseid>002</houseid><houseiconurl>http://www.houses.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</houseiconurl><houseaddress>样板新城</houseaddress><date>2010年10月28日</date><price>30000</price><state>0</state><shopping>燕郊</shopping><update>true</update><developerinfo>样板置业集团</developerinfo><detail>样板社区</detail><size>34234</size><star>fffff</star><propertytype>rrrrr</propertytype><phone>010000002</phone><email>sales@realty-b.example</email></house></ol></data></rsp>";
	String responseXmlceshi="<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>101</cr><data><hl><building><htid>010</htid><iconurl>http://www.houses.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</iconurl><address>海淀区</address><number>50</number></building><building><htid>011</htid><iconurl> http://www.houses.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</iconurl><address>朝阳区</address><number>56</number></building><building><htid>012</htid><iconurl>http://www.houses.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</iconurl><address>东城区</address><number>50</number></building><building><htid>013</htid><iconurl> http://www.houses.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</iconurl><address>朝阳区</address><number>56</number></building><building><htid>014</htid><iconurl>http://www.houses.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</iconurl><address>海淀区</address><number>50</number></building><building><htid>015</htid><iconurl> http://www.houses.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</iconurl><address>丰台</address><number>56</number></building><building><htid>016</htid><iconurl>http://www.houses.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</iconurl><address>海淀区</address><number>50</number></building><building><htid>017</htid><iconurl> http://www.houses.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</iconurl><address>朝阳区</address><number>56</number></building></hl></data></rsp>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_search);
		areaListView = getListView();
		final Button footerButton = new Button(this);
		footerButton.setText(getText(R.string.look));
		// Added before setAdapter, because older platform versions reject addFooterView once an
		// adapter is set.
		areaListView.addFooterView(footerButton);
		// A transparent cache hint stops the list from painting a solid colour behind rows while
		// it scrolls over a custom background.
		areaListView.setCacheColorHint(Color.TRANSPARENT);
		areaListView.setVerticalScrollBarEnabled(false);
		inflater = getLayoutInflater();
		// Null when the caller sent no list, which is the case when this screen is rebuilt on the
		// way back from a detail screen.
		areaList = (ArrayList<BuildingInfo>) getIntent().getSerializableExtra( "BuildingList");
		titleName=getIntent().getStringExtra("titleName");
		if (areaList == null) {
			// The list and title are popped together because BuildingInfoThread pushes them as a
			// pair, which keeps the two stacks in step.
			if(!MainMenuActivity.stack.isEmpty()){
				areaList=(ArrayList<BuildingInfo>) MainMenuActivity.stack.pop();
				titleName=MainMenuActivity.stackTitle.pop();
			}
		}
		MainMenuActivity.titleTextView.setText(titleName);
		// The back button shows only when the title contains the search text, that is, when the
		// list is a search result.
		if(titleName.contains(getText(R.string.search))){
			MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		}else{
			MainMenuActivity.backButton.setVisibility(View.INVISIBLE);
		}
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		// Rebuilds SearchMainActivity under the same "buildingInfo" id the detail screen uses, so
		// the local activity manager puts it in that slot. CLEAR_TOP drops whatever sat above it.
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent buildingInfoIntent = new Intent(MainMenuActivity.instance, SearchMainActivity.class);
				View subView = MainMenuActivity.instance
						.getLocalActivityManager()
						.startActivity("buildingInfo",
								buildingInfoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody.addView(subView);
				MainMenuActivity.titleLayout.setBackgroundResource(R.drawable.main_top_bar);
			}
		});
		
		// The adapter holds the same ArrayList as areaList, so rows appended later show up once
		// notifyDataSetChanged is called.
		areaSearchAdapter = new AreaSearchAdapter(MainMenuActivity.instance,
				areaList);
		areaListView.setAdapter(areaSearchAdapter);

		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Detail requests are only sent when SoapTool reports Wi-Fi as active. Otherwise
				// the user gets a toast and nothing is fetched.
				if (SoapTool.isWiFiActive(MainMenuActivity.instance)) {
					TransformXml transformXml = new TransformXml();
					buildingInfo = areaList.get(position);

					// The string id is parsed as an int, so "010" is sent as 10. The request
					// starts at 0 and asks for requestNumber rows in sortByType order.
					String requestBuildingInfo = transformXml.getBulidingDetailXml(Integer.parseInt(buildingInfo.getBuildingId()),0,MainMenuActivity.requestNumber,MainMenuActivity.sortByType);

					BuildingInfoThread buildingInfoThread=new BuildingInfoThread(MainMenuActivity.instance);
					buildingInfoThread.execute(requestBuildingInfo);
					
				} else {
					Toast.makeText(MainMenuActivity.instance, MainMenuActivity.instance.getText(R.string.wifi),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset is the count already loaded. With 20 rows shown, the next page is
				// requested from 20.
				int startNum=areaList.size();
				// The city is read from the "City" preferences under "currentCity", or is empty
				// when it was never stored.
				SharedPreferences settings = MainMenuActivity.instance.getSharedPreferences("City", Context.MODE_PRIVATE); 
				String city = settings.getString("currentCity", "");
				String requestAddString = null;
				TransformXml transformXml = new TransformXml();
				// The current UI state decides which request loads the next page
				switch (MainMenuActivity.uiState) {
				// The newest and hot states build the same request and differ only in the first
				// argument, 0 or 1.
				case Const.NEWEST_STATE:
					requestAddString = transformXml.getBulidingXml(0,city,startNum,MainMenuActivity.requestNumber,MainMenuActivity.sortByType);
					break;
				case Const.HOT_STATE:
					requestAddString = transformXml.getBulidingXml(1,city,startNum,MainMenuActivity.requestNumber,MainMenuActivity.sortByType);
					break;
				case Const.SEARCH_STATE:
					// Reads the current criteria from SearchMainActivity's static text views, so
					// later pages use the same filters as the first page.
					requestAddString = transformXml.getSearchXml(SearchMainActivity.textViewAreaSelected.getText().toString(), SearchMainActivity.textViewDevelopersSelected.getText().toString(), SearchMainActivity.textViewPriceSelected.getText().toString(),SearchMainActivity.textViewTypeSelected.getText().toString(),startNum,MainMenuActivity.requestNumber,MainMenuActivity.sortByType);
					break;
				}
				BuildingAddThread buildingAddThread=new BuildingAddThread(MainMenuActivity.instance);
				buildingAddThread.execute(requestAddString);
			}
		});
	}
	
	
	
	/**
	 * Inflates a fresh search_row for every position without reusing convertView, then fills in
	 * the address, the count and the "check" label.
	 */
	class AreaSearchAdapter extends BaseAdapter {
		View view;
		Context context;
		private ArrayList<BuildingInfo> areaLi;

		public AreaSearchAdapter(Context context, ArrayList<BuildingInfo> areaLis) {
			super();
			this.context = context;
			this.areaLi = areaLis;
		}

		@Override
		public int getCount() {
			// Reads the live list size, so appended rows are counted after a data-change
			// notification.
			return areaLi.size();
		}

		@Override
		public Object getItem(int position) {
			return areaLi.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			view = BuildingListActivity.this.inflater.inflate(R.layout.search_row, null);
			ImageView buildingIV = (ImageView) this.view.findViewById(R.id.building_ImageView);
			TextView addressTV = (TextView) this.view.findViewById(R.id.address_TextView);
			TextView numberTV = (TextView) this.view.findViewById(R.id.number_TextView);
			TextView lookTV = (TextView) this.view.findViewById(R.id.look_TextView);
			BuildingInfo buildingInfo = areaLi.get(position);
			addressTV.setText(buildingInfo.getAddress().toString());
			// The count line is the count string resource followed by the number, for example that
			// prefix plus "50".
			numberTV.setText(context.getText(R.string.count).toString() + buildingInfo.getNumber());
			lookTV.setText(context.getText(R.string.checkInfomation));
			return this.view;
		}
	}
	
	/**
	 * Fetches the next page of buildings off the UI thread, then appends it on the UI thread and
	 * refreshes the list.
	 */
	class BuildingAddThread extends AsyncTask<String, Integer, ArrayList<BuildingInfo>> {
		ArrayList<BuildingInfo> buildingAddList = null;
		private Context context;
		ProgressDialog pd;
		public BuildingAddThread(Context areaSearchActivity){
			context=areaSearchActivity;
		}
		@Override
		protected ArrayList<BuildingInfo> doInBackground(String... params) {
			try {
				
				// Sends the request XML through SoapTool, then parses the reply into BuildingInfo
				// objects with BuildingHandler.
				String resposeSearch = SoapTool.getResponseXml(params[0]);
				buildingAddList = SoapTool.getXmlParseList(new BuildingHandler(),resposeSearch);
			} catch (IOException e) {
				buildingAddList = null;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				buildingAddList = null;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				buildingAddList = null;
				e.printStackTrace();
			} catch (SAXException e) {
				buildingAddList = null;
				e.printStackTrace();
			}
			return buildingAddList;
		}
		@Override
		protected void onPostExecute(ArrayList<BuildingInfo> result) {
			// Rows are copied into areaList before result is cleared, so clearing only empties the
			// temporary list.
			if (result != null) {
				for(int i=0;i<result.size();i++){
					areaList.add(result.get(i));
				}
				result.clear();
				// Safe to call here because onPostExecute runs on the UI thread.
				areaSearchAdapter.notifyDataSetChanged();
				// pd is never null here because onPreExecute, which creates it, runs before
				// doInBackground.
				pd.dismiss();
			} else {
				pd.dismiss();
				Toast.makeText(context, context.getText(R.string.noData),Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			pd=new ProgressDialog(context); 
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
			pd.setTitle(context.getText(R.string.waitting)); 
			pd.setIndeterminate(true); 
			// Being cancelable, the dialog can be dismissed with back while the request keeps
			// running.
			pd.setCancelable(true); 
			pd.show(); 
			super.onPreExecute();
		}
	}
	
	

	
	/**
	 * Fetches the houses of the tapped building and, on success, opens BuildingInfoActivity with
	 * them.
	 */
	class BuildingInfoThread extends AsyncTask<String, Integer, ArrayList<HouseInfo>> {
		private ArrayList<HouseInfo> houseList;
		private Context context;
		ProgressDialog pd;
		BuildingInfoActivity.BuildingInfoAdapter  buildAdapter;
		public BuildingInfoThread(Context buildingListActivity){
			context=buildingListActivity;
		}
		@Override
		protected void onPostExecute(ArrayList<HouseInfo> result) {
			if (result != null) {
				// Clears the host body first so the detail screen's decor view is its only child.
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent buildingInfoIntent = new Intent(MainMenuActivity.instance, BuildingInfoActivity.class);
				buildingInfoIntent.putExtra("BuildingInfoList",result);
				buildingInfoIntent.putExtra("titleName", titleName);
				View subView = MainMenuActivity.instance.getLocalActivityManager()
						.startActivity("buildingInfo",
								buildingInfoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody.addView(subView);
				// Pushed only after a successful switch, so onCreate can pop this list and title
				// when the screen is rebuilt without a "BuildingList" extra.
				MainMenuActivity.stack.add(areaList);
				MainMenuActivity.stackTitle.add(titleName);
				pd.dismiss();
			}else{
				pd.dismiss();
				Toast.makeText(context,context.getText(R.string.getfail), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			// Same cancelable progress dialog as the page loader, dismissed on both the success
			// and the failure path.
			pd=new ProgressDialog(context); 
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
			pd.setTitle(context.getText(R.string.waitting)); 
			pd.setIndeterminate(true); 
			pd.setCancelable(true); 
			pd.show(); 
			super.onPreExecute();
		}
		@Override
		protected ArrayList<HouseInfo> doInBackground(String... params) {
			try {
				String resposeBuildingInfo = SoapTool.getResponseXml(params[0]);
				// HouseHandler turns the reply into HouseInfo objects. Any of the caught
				// exceptions leaves null, which shows the getfail toast.
				houseList = SoapTool.getXmlParseList(new HouseHandler(),resposeBuildingInfo);
				
			} catch (IOException e) {
				houseList = null;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				houseList = null;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				houseList = null;
				e.printStackTrace();
			} catch (SAXException e) {
				houseList = null;
				e.printStackTrace();
			}
			return houseList;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the agent sees when this screen starts and
		// stops being visible.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
