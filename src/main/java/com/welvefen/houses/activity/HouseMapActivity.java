/*
 * Shows houses on a Google map inside the MainMenuActivity shell, in one of two modes chosen by
 * MainMenuActivity.isDetailMap. In detail mode it marks one house, either from its stored latitude
 * and longitude or by geocoding its address. In search mode it draws an overlay of search results
 * with a title bubble on each one. Tapping a result starts GeoPointSearchThread, which fetches the
 * house record and its comments and opens HouseDetailActivity. Before doing so it pushes the
 * result list onto MainMenuActivity.stack, so the map can rebuild the same overlay later. The back
 * button returns to the screen that led here.
 */
package com.welvefen.houses.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.info.OverItemInfo;
import com.welvefen.houses.tools.CommentHandler;
import com.welvefen.houses.tools.CommentPriceHandler;
import com.welvefen.houses.tools.GoogleMapTool;
import com.welvefen.houses.tools.HouseHandler;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.TransformXml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class HouseMapActivity extends MapActivity {
	private MapView map=null;
	MapController mapController;
	Drawable mark;
	List<OverlayItem> list;
	/**
	 * Filled by GeoPointSearchThread and passed to HouseDetailActivity. It is created once in
	 * onCreate, so keys put by an earlier tap stay in it for later taps.
	 */
	HashMap<String, Object> hashMap;
	/**
	 * Set by GeoPointSearchThread on its background thread. It is null after any request or parse
	 * exception.
	 */
	ArrayList<HouseInfo> searchList = null;
	ArrayList commentList;
	ArrayList commentPriceList;
	String titleName = null;
	GoogleMapTool googleMapTool;    
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	String responseXml="<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>141</cr><data><ol><house><houseid>003</houseid><houseiconurl>http://www.houses.example/modoer/uploads/pictures/2010-09/6_1284453260.jpg</houseiconurl><houseaddress>九华山庄</houseaddress><date>2010年10月28日</date><price>20000</price><update>true</update><developerinfo>远洋地产有限公司</developerinfo><detail>示例市示例区示例路1号</detail><size>100</size><star>hhhhh</star><propertytype>ssssss</propertytype><phone>0100000000</phone><email>sales@houses.example</email></house><house><houseid>004</houseid><houseiconurl>http://www.houses.example/modoer/uploads/pictures/2010-08/77_1282109487.jpg</houseiconurl><houseaddress>颐和家园</houseaddress><date>2010年10月28日</date><price>30000</price><update>true</update><developerinfo>北京首驰裕达房地产开发有限公司</developerinfo><detail>禧福会国际社区</detail><size>34234</size><star>fffff</star><propertytype>rrrrr</propertytype><phone>0200000000</phone><email>info@houses.example</email></house></ol></data></rsp>";
	/**
	 * Only the Intent extras and the static MainMenuActivity fields decide which mode is built.
	 * The back button's target is also set here.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.house_map);
		hashMap = new HashMap<String,Object>();
		
		googleMapTool=new GoogleMapTool(HouseMapActivity.this);
		map=(MapView) findViewById(R.id.mapView);//得到引用
		map.setStreetView(true);
		map.getController().setZoom(8);
		map.setClickable(true); 
		map.setBuiltInZoomControls(true);
		// Starts from an empty map, with no child views or overlays left over from an earlier use
		// of the MapView.
		map.removeAllViews();
		map.getOverlays().clear();
		map.invalidate();
		mark = getResources().getDrawable(R.drawable.fangqu); 
		
		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		if(MainMenuActivity.isDetailMap)
		{//详细楼盘页面传来的位置信息
			HouseInfo houseInfo=(HouseInfo) getIntent().getSerializableExtra("houseInfo");
		
			// Coordinates are used only when both are present. Otherwise the address is geocoded
			// instead.
			if (houseInfo.getLatitude() != null && houseInfo.getLongitude() != null) {
				try {
					// GeoPoint takes integer micro-degrees, so each parsed float is scaled by 1E6
					// and truncated. For example, "1.5" becomes 1500000.
					googleMapTool.drawPositionByGeoPoint(map, new GeoPoint(
							(int) (Float.parseFloat(houseInfo.getLatitude()) * 1E6f),
							(int) (Float.parseFloat(houseInfo.getLongitude()) * 1E6f)),
							R.drawable.map_location);
				} catch (IOException e) {
					Toast.makeText(MainMenuActivity.instance, MainMenuActivity.instance
							.getText(R.string.noFound), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				try {
					googleMapTool.drawPositionByAddress(map, houseInfo.getHouseAddress(), R.drawable.map_location);
				} catch (IOException e) {
					Toast.makeText(MainMenuActivity.instance, MainMenuActivity.instance
							.getText(R.string.noFound), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			titleName = "地图定位";
			
		}else
		{//楼盘信息页面传来的位置信息
			MainMenuActivity.titleLayout
			.setBackgroundResource(R.drawable.sub_top_bar);
			// The list comes from the Intent first. With no extra, as when returning from the
			// detail screen, it is taken from the list GeoPointSearchThread pushed onto the stack.
			list=(List<OverlayItem>) getIntent().getSerializableExtra("SearchInfoList");
			if(list==null)
			{
				if(!MainMenuActivity.stack.isEmpty())
				{
					list=(List<OverlayItem>) MainMenuActivity.stack.pop();
				}			
			}
			// The overlay uses this list object itself, so its items are exactly what the search
			// screen or the stack supplied.
			InterestingLocations funPlaces = new InterestingLocations(mark,this,list); 
			map.getOverlays().add(funPlaces);	
			GeoPoint  pt  =  funPlaces.getCenter();   			
			map.getController().setCenter(pt);   
			// The first non-shadow draw of the overlay sets zoom 10, which replaces this level
			// once the map renders.
			map.getController().setZoom(15); 	
			titleName = "定位搜索";
		}
		MainMenuActivity.titleTextView.setText(titleName);
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Detail mode goes back to the house detail screen. The search branch below picks
				// its target from MainMenuActivity.uiState.
				if (MainMenuActivity.isDetailMap) {
					MainMenuActivity.scrollViewBody.removeAllViews();
					Intent detailIntent = new Intent(MainMenuActivity.instance,
							HouseDetailActivity.class);
					View houseInfoDetailActView = MainMenuActivity.instance
							.getLocalActivityManager().startActivity(
									"buildingmap",
									detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();

					MainMenuActivity.scrollViewBody
							.addView(houseInfoDetailActView);

				} else {
					// The site state returns to SearchMainActivity, restores the main top bar and
					// sets the search state. The more state returns to MoreActivity. Any other
					// value leaves the back button doing nothing.
					if (MainMenuActivity.uiState == Const.SITE_STATE) {
						MainMenuActivity.scrollViewBody.removeAllViews();
						Intent searchIntent = new Intent(
								MainMenuActivity.instance,
								SearchMainActivity.class);
						View searchView = MainMenuActivity.instance
								.getLocalActivityManager().startActivity(
										"buildingInfo",
										searchIntent
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView();
						MainMenuActivity.scrollViewBody
								.addView(searchView);

						MainMenuActivity.titleLayout
								.setBackgroundResource(R.drawable.main_top_bar);
						MainMenuActivity.uiState =Const.SEARCH_STATE;
					}else if(MainMenuActivity.uiState == Const.MORE_STATE){
						MainMenuActivity.scrollViewBody.removeAllViews();
						Intent moreIntent = new Intent(
								MainMenuActivity.instance,
								MoreActivity.class);
						View moreView = MainMenuActivity.instance
								.getLocalActivityManager().startActivity(
										"sslre",
										moreIntent
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView();
						MainMenuActivity.scrollViewBody
								.addView(moreView);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * An itemized overlay whose items come from the locations list through createItem and size. On
	 * its first real draw it also adds one title bubble view per item to the MapView.
	 */
	class InterestingLocations extends ItemizedOverlay   {
		List<OverItemInfo> mlist;
		private List<OverlayItem> locations = new ArrayList<OverlayItem>();
		private Drawable marker; 
		private Context mContext;
		View popView;
		TextView title;
		
		LayoutInflater inflater;
		boolean isdrawed = false;
		/**
		 * Builds three fixed items. This constructor leaves marker and inflater unset.
		 */
		public InterestingLocations(Drawable marker,Context context) {
			super(boundCenterBottom(marker));    
			mContext = context; 
      
		  GeoPoint olympicStation = new GeoPoint(32009172, 118718289);  
		  GeoPoint olympicCenter = new GeoPoint(32009169, 118718180);    
		  GeoPoint ourCompany = new GeoPoint(31994123, 118739290);   
   
		  //标注点的底部中心对准指定的经纬度位置
		  locations.add(new OverlayItem(olympicStation, "Olympic station", "Olympic station, Nanjing, China"));  
		  locations.add(new OverlayItem(olympicCenter, "Olympic center", "Olympic center, Nanjing, China"));  
		  locations.add(new OverlayItem(ourCompany, "Example Co", "Example Co, Nanjing, China"));   
   
		  // populate() has to follow the item setup, because it reads size() and createItem to
		  // build the overlay's item cache.
		  populate();
		}
/** 楼盘定位*/
		public InterestingLocations(Drawable marker,Context context,List<OverlayItem> list) {    
			super(boundCenterBottom(marker));    
			mContext = context;    
			// The caller's list is kept by reference, not copied.
			locations = list;    
			this.marker = marker;    
			// The inflater is needed by draw to build the bubble views.
			inflater = LayoutInflater.from(mContext); 
			populate();
		}

		@Override    
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {   
		  
		   // Passes false whatever pass is requested, so markers are always drawn in the
		   // non-shadow style.
		   super.draw(canvas, mapView, false);    
		   // Bubbles are added only once per overlay instance, on the first non-shadow pass.
		   // Without the isdrawed guard, every redraw would add another set of child views.
		   if(!shadow&&!isdrawed){ 
			   for (int index = 0; index < locations.size() ; index++) {
				   popView =inflater.inflate(R.layout.overlay_pop, null);
					title=(TextView) popView.findViewById(R.id.map_bubbleTitle);
					title.setText(locations.get(index).getTitle());
					mapView.addView(popView);
					// The cast relies on addView having given the popup MapView layout params.
					// Setting their point pins the bubble to the item's geographic position.
					MapView.LayoutParams geoLP=(MapView.LayoutParams)popView.getLayoutParams();
					GeoPoint mPoint=locations.get(index).getPoint();
					
					geoLP.point=new GeoPoint(mPoint.getLatitudeE6(),mPoint.getLongitudeE6());
					mapView.updateViewLayout(popView, geoLP);
			}
	         // Runs once together with the bubble creation, so later zoom changes by the user are
	         // not overridden.
	         mapView.getController().setZoom(10);  
	     
	         isdrawed = true;   
		   }
	}

		/**
		 * The tapped item's title is used as the search key for the house lookup. Returning true
		 * marks the tap as handled.
		 */
		protected boolean onTap(int index) { 
		String title=getItem(index).getTitle();

		GeoPointSearchThread geoPointSearchThread=new GeoPointSearchThread(mContext);
		geoPointSearchThread.execute(title);
		  return true; 
		 } 

		/**
		 * Called by populate() for each index below size().
		 */
		@Override 
		protected OverlayItem createItem(int index) { 
		  return locations.get(index); 
		} 

		@Override 
		public int size() { 
		  return locations.size(); 
		}
}	
    /**
     * Runs the house search for one title off the UI thread. A result map is passed to
     * HouseDetailActivity, while an empty map shows a failure toast. A progress dialog is shown
     * from onPreExecute until onPostExecute.
     */
    class GeoPointSearchThread extends AsyncTask<String, Integer, HashMap<String,Object>>{

		/**
		 * 检索楼盘信息线程
		 */
		Context context;
		AlertDialog dialog;
		TransformXml transformXml;
		SoapTool soapTool;
		String commentRequest;
		String commentPriceRequest;
		
		String commentReponse;
		String commentPriceResponse;
		
		CommentHandler commentHandler;
		CommentPriceHandler commentPriceHandler;
		
		GeoPointSearchThread(Context context)
		{
			this.context = context;
			transformXml = new TransformXml();
			soapTool = new SoapTool();
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			// params[0] is the tapped item's title.
			String request = transformXml.getHouseSearchXml(params[0]);
			Log.e("HouseMapActivity", request);
			String resposeSearch = null;
			try {
				resposeSearch = SoapTool.getResponseXml(request);
				Log.e("resposeSearch", resposeSearch);		
				searchList = SoapTool.getXmlParseList(
						new HouseHandler(), resposeSearch);
			} catch (IOException e1) {
				searchList = null;
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				searchList = null;
				e1.printStackTrace();
			} catch (ParserConfigurationException e1) {
				searchList = null;
				e1.printStackTrace();
			} catch (SAXException e1) {
				searchList = null;
				e1.printStackTrace();
			}

			// Comments and the price comment are fetched only when the search found at least one
			// house, and they use the first house's id.
			if (searchList != null && searchList.size() > 0) {
				// Requests comments from offset 0, using the page size and sort order held in
				// MainMenuActivity.
				commentRequest = transformXml.getCommentXml(searchList.get(0)
						.getHouseId(), 0, MainMenuActivity.requestNumber,
						MainMenuActivity.sortByType);

				commentPriceRequest = transformXml.getPriceCommentXml(searchList
						.get(0).getHouseId());
				commentHandler = new CommentHandler();
				commentPriceHandler = new CommentPriceHandler();
				
				try {
					commentReponse = SoapTool.getResponseXml(commentRequest);
					commentPriceResponse = SoapTool
							.getResponseXml(commentPriceRequest);

					commentList = SoapTool.getXmlParseList(
							commentHandler, commentReponse);
					commentPriceList = SoapTool
							.getXmlParseList(commentPriceHandler,
									commentPriceResponse);
					
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				} catch (SAXException e1) {
					e1.printStackTrace();
				}
				if (commentList != null&&commentList.size() > 0) {
					hashMap.put("commentList", commentList);
				}
				if (commentPriceList != null&&commentPriceList.size() > 0) {
					// Only the first parsed price comment is passed on.
					hashMap.put("commentPriceInfo",
							commentPriceList.get(0));
				}
				if (searchList != null&&searchList.size() > 0) {
					hashMap.put("houseInfo", searchList.get(0));
				}
			}

			// Returns the activity's shared map, never null, so onPostExecute can check emptiness
			// directly.
			return hashMap;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			// An empty map means nothing was found or the search failed.
			if (!result.isEmpty()) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent detailIntent = new Intent(MainMenuActivity.instance,
						HouseDetailActivity.class);
				detailIntent.putExtra("mapInfo", result);
				View houseInfoDetailActView = MainMenuActivity.instance
						.getLocalActivityManager().startActivity("huseInfo223",
								detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody.addView(houseInfoDetailActView);
				// Saves the current result list so that a later map screen opened without the
				// "SearchInfoList" extra can pop it and redraw these results.
				MainMenuActivity.stack.add(list);
				if (dialog != null) {
					dialog.dismiss();
				}			
			}else{
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(MainMenuActivity.instance, context.getText(R.string.getfail),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible while the
			// requests run.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View progressDialogView = inflater.inflate(
					R.layout.progressdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(progressDialogView);
			builder.setTitle(getText(R.string.tishi));
			dialog = builder.create();
			dialog.show();
			super.onPreExecute();
		}
		
    }
}
