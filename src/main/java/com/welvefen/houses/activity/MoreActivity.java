/*
 * Shows a menu list inside the host MainMenuActivity and, on a tap, either swaps the host's
 * scrollViewBody content for an embedded activity's window or starts a location-based house
 * search. Items 0, 1, 3 and 4 clear scrollViewBody, start the target through the host's
 * LocalActivityManager under an id, and add the returned window's decor view. Item 2 runs
 * LocationThread. Its onPreExecute shows a wait dialog. Its doInBackground polls for a location,
 * saves the resolved city, and sends a SOAP site search. Its onPostExecute embeds HouseMapActivity
 * with the results or shows a failure toast. The host's static fields are shared state, so
 * MainMenuActivity must already exist when this activity is created.
 */
package com.welvefen.houses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.tools.GoogleMapTool;
import com.welvefen.houses.tools.HouseHandler;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.TransformXml;

import java.util.ArrayList;

public class MoreActivity extends Activity {
	ListView listView;
	/**
	 * Labels loaded from R.array.mymore; a tapped row's position is both an index into this array
	 * and the switch case, so the array order must match cases 0 to 4.
	 */
	String[] mymore;
	String titleName = null;
	/**
	 * Assigned and written on the AsyncTask's background thread, not in onCreate.
	 */
	SharedPreferences cityShared;
	
	
	String responseXmlceshi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>141</cr><data><ol><house><houseid>001</houseid><houseiconurl>http://images.example/uploads/pictures/1.jpg</houseiconurl><houseaddress>示例楼盘甲</houseaddress><date>2010年10月28日</date><price>20000</price><state>1</state><shopping>国贸</shopping><update>true</update><developerinfo>示例地产有限公司</developerinfo><detail>示例市示例区示例路1号</detail><size>100</size><star>hhhhh</star><propertytype>ssssss</propertytype><phone>0100000000</phone><email>contact1@mail.example</email></house><house><houseid>002</houseid><houseiconurl>http://images.example/uploads/pictures/2.jpg</houseiconurl><houseaddress>示例楼盘乙</houseaddress><date>2010年10月28日</date><price>30000</price><state>0</state><shopping>燕郊</shopping><update>true</update><developerinfo>示例房地产开发有限公司</developerinfo><detail>示例社区</detail><size>34234</size><star>fffff</star><propertytype>rrrrr</propertytype><phone>0200000000</phone><email>contact2@mail.example</email></house></ol></data></rsp>";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		titleName = "更多";
		setContentView(R.layout.more_list);
		mymore = getResources().getStringArray(R.array.mymore);
		// Writes the host's shared title view, so MainMenuActivity.titleTextView must already be
		// set up.
		MainMenuActivity.titleTextView.setText(titleName);

		listView = (ListView) findViewById(R.id.ListViewMore);
		listView.setDivider(this.getResources().getDrawable(
				R.drawable.select_line));
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mymore));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent myIntent = null;
				// Positions outside 0 to 4 fall to default and do nothing.
				switch (position) {
				case 0:	
					// Clearing first keeps the previous page's view from staying under the new
					// one.
					MainMenuActivity.scrollViewBody.removeAllViews();
					myIntent = new Intent(MainMenuActivity.instance,
							LoginActivity.class);
					// The id names the embedded activity inside the host's LocalActivityManager;
					// FLAG_ACTIVITY_CLEAR_TOP is added to the intent before it is started.
					Window loginWindow = MainMenuActivity.instance
							.getLocalActivityManager().startActivity("login",
									myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

					View loginView = loginWindow.getDecorView();
					
					MainMenuActivity.scrollViewBody.addView(loginView);
					// The flag is set only after the login view is in place.
					MainMenuActivity.isLogin=true;
					break;
				case 1:
					MainMenuActivity.scrollViewBody.removeAllViews();
					myIntent = new Intent(MainMenuActivity.instance,
							CalcultorActivity.class);
					// Cases 1, 3 and 4 all start under the same id "buildingInfo", so they share
					// one slot in the host's LocalActivityManager.
					Window calculatorWindow = MainMenuActivity.instance
							.getLocalActivityManager().startActivity("buildingInfo",
									myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

					View calculatorView = calculatorWindow.getDecorView();
					
					MainMenuActivity.scrollViewBody.addView(calculatorView);
					break;
				case 2:					
					// Cleared before the search so later code reading the host flag sees a
					// non-detail map.
					MainMenuActivity.isDetailMap=false;
					// The task gets the host instance as its context, so its dialog and toasts
					// attach to MainMenuActivity rather than to this activity.
					LocationThread getLocationTask = new LocationThread( MainMenuActivity.instance);
					// These provider names arrive as params, but doInBackground never reads
					// params.
					getLocationTask.execute("gps", "network");

					break;
				case 3:
					MainMenuActivity.scrollViewBody.removeAllViews();
					
					Intent intenthelp=new Intent(MainMenuActivity.instance,HelpActivity.class);
					Window helpWindow = MainMenuActivity.instance
		                    .getLocalActivityManager().startActivity("buildingInfo",
		                    intenthelp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
					View helpView = helpWindow.getDecorView();
					MainMenuActivity.scrollViewBody.addView(helpView);
		            
		            
					break;
				case 4:	
					MainMenuActivity.scrollViewBody.removeAllViews();
					
					Intent intentOpinion=new Intent(MainMenuActivity.instance,OpinionActivity.class);
					// Passes the tapped row's label so the opinion screen can show it as its
					// title.
					intentOpinion.putExtra("titleName",mymore[position]);
					Window opinionWindow = MainMenuActivity.instance
		                    .getLocalActivityManager().startActivity("buildingInfo",
		                    		intentOpinion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
					View opinionView = opinionWindow.getDecorView();
					MainMenuActivity.scrollViewBody.addView(opinionView);
		            
		            
					break;
				default:
					break;
				}
			}
		});
		// This screen has no concern or back action, so both host buttons are hidden while it is
		// shown.
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.backButton.setVisibility(View.INVISIBLE);
		super.onCreate(savedInstanceState);
	}
	
	 /* google定位信息 */
	public final LocationListener mLocationListener01 = new LocationListener() { // 嵌套类的方法
		public void onLocationChanged(Location location) {

		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	/**
	 * 根据当前坐标点遍历得到该坐标点周围场馆，并设置地区表示，成功失败通过Toast提示
	 * 
	 */
	 class LocationThread extends AsyncTask<String, Integer, GeoPoint> { 
	        /**
	         * Set on the background thread and read in onPostExecute; AsyncTask runs these steps
	         * in order, so the values are ready when read.
	         */
	        GeoPoint gp; 
	        Location location; 
	        String city = null; 
	        AlertDialog dialog; 
	        Context context; 
	        /**
	         * Stays null if the location is missing or the request or parse fails.
	         */
	        ArrayList<HouseInfo> areaList = null;

	        LocationThread(Context context) { 
	             this.context = context; 
	        } 

	        @Override 
	        protected void onPostExecute(GeoPoint result) { 

	          // A null GeoPoint means no fix within the polling window, so no search is sent.
	          if (null == result) { 
	                Toast toast = Toast.makeText(context, context 
	                        .getText(R.string.siteFail), Toast.LENGTH_LONG); 
	                toast.show(); 
	            } else { 

	                 // Both a null list and an empty list lead to the getfail toast.
	                 if (null != areaList && areaList.size() > 0) { 
	                        ArrayList<OverlayItem> list = new ArrayList<OverlayItem>(); 
	                        for (int i = 0; i < areaList.size(); i++) { 
	                            // Latitude and longitude strings are parsed as floats and scaled
	                            // by 1E6 into the integer microdegrees GeoPoint takes. For
	                            // example, "39.9" gives about 39900000; float rounding can move
	                            // the last digits. A non-numeric value throws
	                            // NumberFormatException here on the UI thread.
	                            list.add(new OverlayItem(new GeoPoint( 
	                                    (int) (Float.parseFloat(areaList.get(i) 
	                                            .getLatitude()) * 1E6), 
	                                    (int) (Float.parseFloat(areaList.get(i) 
	                                            .getLongitude()) * 1E6)), areaList 
	                                    .get(i).getHouseName(), areaList.get(i) 
	                                    .getHouseAddress())); 
	                            // Logs each house's coordinates both raw and scaled by 1E6.
	                            Log.e("MainMenuActivitySite", Float 
	                                    .parseFloat(areaList.get(i).getLatitude()) 
	                                    + ":" 
	                                    + Float.parseFloat(areaList.get(i) 
	                                            .getLongitude())); 
	                            Log.e("MainMenuActivitySite", //输出所有符合范围的房子的坐标
	                                    (Float.parseFloat(areaList.get(i) 
	                                            .getLatitude()) * 1E6) 
	                                            + ":" 
	                                            + (Float.parseFloat(areaList 
	                                                    .get(i).getLongitude()) * 1E6)); 
	                        } 
	                        MainMenuActivity.scrollViewBody.removeAllViews(); 
	                        Intent intent = new Intent(MainMenuActivity.instance, 
	                                HouseMapActivity.class); 
	                        // The house list goes in as "BuildingInfoList" and the map markers as
	                        // "SearchInfoList"; both lists hold entries in the same order.
	                        intent.putExtra("BuildingInfoList", areaList); 
	                        intent.putExtra("SearchInfoList", list); 
	   
	                        // The map is embedded under its own id "search11", separate from the
	                        // menu pages.
	                        Window searchResultWindow = MainMenuActivity.instance 
	                                .getLocalActivityManager().startActivity( 
	                                        "search11", 
	                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); 
	                        View searchResultView = searchResultWindow 
	                                .getDecorView(); 
	                        MainMenuActivity.scrollViewBody 
	                                .addView(searchResultView); 
	                    } else { 
	                        Toast toast = Toast.makeText(context, context 
	                                .getText(R.string.getfail), Toast.LENGTH_LONG); 
	                        toast.show(); 
	                    } 
	            } 
	   
	            // Runs after every branch, so the wait dialog from onPreExecute closes on success
	            // and on failure.
	            if(dialog!=null){ 

	               dialog.dismiss(); 
	            } 

	          super.onPostExecute(result); 
	        } 

	        @Override 
	        protected GeoPoint doInBackground(String... params) { 

	          GoogleMapTool googleMapTool=new GoogleMapTool(context); 
	            long currentTime = System.currentTimeMillis(); 
	             
	            // getCoordinates is called statically; the googleMapTool instance is only used for
	            // the geocoding calls below.
	            location = GoogleMapTool.getCoordinates(context); 
	            // Retries every 500 ms until a location arrives or 15000 ms pass, which is about
	            // 30 more attempts. An interrupt is ignored and the loop goes on.
	            while (null == location) { 
	                if (System.currentTimeMillis() - currentTime < 15000) { 
	                    try { 
	                        Thread.sleep(500); 
	                        location = GoogleMapTool.getCoordinates(context); 
	                    } catch (InterruptedException e) { 
	                    } 
	                } else { 
	                    break; 
	                } 
	            } 
	            // After a timeout the location can still be null here; the code relies on
	            // getGeoByLocation returning null in that case, which skips the search.
	            gp = googleMapTool.getGeoByLocation(location); 
	            if (null == gp) { 
	                city = null; 
	            } else { 
	                 city = googleMapTool.getAddressStringbyGeoPoint(gp); 
	                 if (null != city) { 
	                     // The resolved city is saved under "currentCity" in the private "City"
	                     // preferences; commit writes synchronously on this background thread.
	                     cityShared = MainMenuActivity.instance 
	                            .getSharedPreferences("City", Context.MODE_PRIVATE); 
	                    cityShared.edit().putString("currentCity",city).commit();  
	                } 

	                 TransformXml transformXml = new TransformXml(); 

	                 // Builds the search request from the current point with start value 0 and the
	                 // host's requestNumber and sortByType settings.
	                 String requestSearch =  
	                         transformXml.getSiteSearchXml(gp,0,  
	                                 MainMenuActivity.requestNumber,MainMenuActivity.sortByType);
	                
	                Log.e("MainMenuActivity", requestSearch); 
	               
	                     // Any request or parse failure is logged here and leaves areaList
	                     // null, which falls through to the getfail toast in onPostExecute.
	                     try { 
	                        // The SOAP response is parsed by HouseHandler into HouseInfo entries.
	                        String resposeSearch = SoapTool.getResponseXml(requestSearch); 
	                        areaList = SoapTool.getXmlParseList( 
	                                new HouseHandler(), resposeSearch); 
	   
	                    } catch (Exception e) { 
	                        e.printStackTrace(); 
	                   } 
	            } 
	          // Returns gp even when the search failed, so onPostExecute can tell a missing
	          // location (null) apart from a failed search (empty or null areaList).
	          return gp; 
	        } 

	        @Override 
	        protected void onPreExecute() { 

	          // Runs on the UI thread before the background work starts. It inflates the progress
	          // layout into a dialog built on the host context, with its title taken from this
	          // activity.
	          LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	          View view=inflater.inflate(R.layout.progressdialog, null); 
	          AlertDialog.Builder aldr = new AlertDialog.Builder(context); 
	          aldr.setView(view); 
	          aldr.setTitle(MoreActivity.this.getText(R.string.tishi)); 
	          
	         
	          TextView textView = (TextView) view.findViewById(R.id.TextView_Wait); 
	          // The wait message is set here in code, overriding any text the layout gives
	          // TextView_Wait.
	          textView.setText("正在定位，请稍后..."); 
	         
	          // The dialog is kept in a field so onPostExecute can dismiss it.
	          dialog = aldr.create(); 
	          dialog.show(); 
	             
	          
	          super.onPreExecute(); 
	        } 
	    }
	protected void onResume() {
    	super.onResume();
    	// MobclickAgent.onResume here and MobclickAgent.onPause below are called as a pair, one in
    	// each lifecycle callback, so each visible period of this activity is reported to the
    	// analytics agent.
    	MobclickAgent.onResume(this);
    }
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
	
	
	
	
}
