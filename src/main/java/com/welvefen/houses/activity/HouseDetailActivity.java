/*
 * Shows the detail screen for one house inside MainMenuActivity's shared scrollViewBody. Its data
 * comes from a serialized map, taken from the "mapInfo" extra or popped from
 * MainMenuActivity.stack. Each onResume rebuilds the layout: it reads houseInfo, commentPriceInfo
 * and commentList from that map, binds the views, wires the listeners, and fills in stars, prices,
 * sale state and icon. Every handler that swaps in another screen pushes the current map onto
 * MainMenuActivity.stack so this screen can be restored later. The price button runs
 * PriceSubmitThread, which submits a price, refetches the average and writes it back into the map;
 * the follow button copies the house and its comments into the local database.
 */
package com.welvefen.houses.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.db.WelvefenDataBase;
import com.welvefen.houses.info.CommentInfo;
import com.welvefen.houses.info.CommentPriceInfo;
import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.info.SubmitPriceInfo;
import com.welvefen.houses.tools.CommentPriceHandler;
import com.welvefen.houses.tools.LoadBitmapThread;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.SubmitPriceHandler;
import com.welvefen.houses.tools.TransformXml;
import com.welvefen.houses.tools.WifiSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A ListActivity so that getListView supplies the comment list. It is hosted through
 * MainMenuActivity's LocalActivityManager, which is why dialogs, intents and resources mostly go
 * through MainMenuActivity.instance.
 */
public class HouseDetailActivity extends ListActivity {
	/**
	 * The five star views are filled by matchStar; imageViewState shows the sale state chosen in
	 * onResume.
	 */
	ImageView imageViewStarOne,imageViewStarTwo,imageViewStarThree,imageViewStarFour,imageViewStarFive,imageViewState;
	TextView textViewHouseAddress,textViewDetail,textViewMentalPrice,textViewOfficialPrice;
	Button titleButton,phoneBtn,infoBtn,mapBtn,givePriceBtn,giveCollBtn;
	ListView listViewComment;
	CommentInfo commentInfo;
	LayoutInflater layoutInflater;
	TextView textViewOne,textViewTwo,textViewThree;
	TextView textViewPriceTotle;
	HouseInfo houseInfo;
	ImageView imageViewHouseIcon;
	TextView textViewShopping;
	/**
	 * The map for the house on screen, read under the keys "houseInfo", "commentPriceInfo" and
	 * "commentList". It is null until onResume, and it is the object pushed onto
	 * MainMenuActivity.stack before leaving.
	 */
	HashMap<String, Object> result = null;
	/**
	 * Static, so it is shared by every instance; each onResume replaces it, and the
	 * follow-comments button hands it to MyCommentActivity.
	 */
	static ArrayList commentList;
	/**
	 * The last price picked in the dialog, in steps of 1000 from 1000 to 100000.
	 * PriceSubmitThread.doInBackground reads it from this field rather than from its parameters.
	 */
	int price=0;
	SharedPreferences sh;
	String userName;
	CommentPriceInfo commentPriceInfo;
	WelvefenDataBase wbDataBase;
	ProgressBar pbDetail;
	SharedPreferences userSharedPreferences;
	ProgressDialog pDialog;
	String titleName=null;
	String responseXmlceshi="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<rsp>"+"<cr>171</cr>"+"<data>"+"<result>true</result>"+"</data>"+"</rsp>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("HouseDetailActivity", "onCreate");	
		
		// These preferences are read again on each price-button click, so a login made elsewhere
		// is seen without recreating the activity.
		userSharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Every lookup runs against the housedetail layout, so this must be called after
	 * setContentView in onResume. Views from an earlier resume are replaced by the fresh ones.
	 */
	private void findView() {
	
		textViewHouseAddress = (TextView) findViewById(R.id.TextViewHouseAddress);
		textViewDetail = (TextView) findViewById(R.id.TextViewDetail);
		textViewMentalPrice = (TextView) findViewById(R.id.TextViewMentalPrice);
		textViewOfficialPrice = (TextView) findViewById(R.id.TextViewOfficialPrice);

		phoneBtn = (Button) findViewById(R.id.phone_Button);
		infoBtn = (Button) findViewById(R.id.info_Button);
		mapBtn = (Button) findViewById(R.id.map_Button);
		givePriceBtn = (Button) findViewById(R.id.givePrice_Button);
		giveCollBtn = (Button) findViewById(R.id.collection_Button);
		
		imageViewHouseIcon = (ImageView) findViewById(R.id.ImageViewHouseIcon);

		imageViewStarOne = (ImageView) findViewById(R.id.ImageViewStarOne);
		imageViewState = (ImageView) findViewById(R.id.ImageViewState);
		imageViewStarTwo = (ImageView) findViewById(R.id.ImageViewStarTwo);
		imageViewStarThree = (ImageView) findViewById(R.id.ImageViewStarThree);
		imageViewStarFour = (ImageView) findViewById(R.id.ImageViewStarFour);
		imageViewStarFive = (ImageView) findViewById(R.id.ImageViewStarFive);

		pbDetail=(ProgressBar)findViewById(R.id.loadingProgressDetail);
		listViewComment = getListView();
		listViewComment.setDivider(null);
		listViewComment.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Installs the click handlers on this screen's buttons and on MainMenuActivity's shared
	 * backButton and concernButton. Because those two belong to the host, each call overwrites
	 * whatever handlers another screen had set on them.
	 */
	private void setListener() {
		
		phoneBtn.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.v("imageViewPhone", "111");
				// houseInfo is read when the click happens, so the number dialled belongs to the
				// house set by the latest onResume.
				Uri uri = Uri.parse("tel:" + houseInfo.getPhone());
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				// The dialer is started from the host activity, and the map is pushed so that a
				// later onResume without a "mapInfo" extra can pop it back.
				MainMenuActivity.isDetailBack = true;
				MainMenuActivity.instance.startActivity(it);
				MainMenuActivity.stack.add(result);
			}
		});
		
		mapBtn.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MainMenuActivity.isDetailMap = true;	
				MainMenuActivity.concernButton.setVisibility(Button.INVISIBLE);
				// This is the screen-swap pattern used throughout: clear scrollViewBody, start the
				// target under a LocalActivityManager id with FLAG_ACTIVITY_CLEAR_TOP, then add
				// its decor view. The map and info screens use the same id, "houseDetaiInfo".
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance,
						HouseMapActivity.class);
				intent.putExtra("houseInfo", houseInfo);
				View buildingDetail = MainMenuActivity.instance
						.getLocalActivityManager()
						.startActivity("houseDetaiInfo",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody
						.addView(buildingDetail);
				
				MainMenuActivity.stack.add(result);
			}
		});
		
		infoBtn.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainMenuActivity.concernButton.setVisibility(Button.INVISIBLE);
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance,
						HouseInfoActivity.class);
				intent.putExtra("houseInfo", houseInfo);
				View buildingDetail = MainMenuActivity.instance
						.getLocalActivityManager()
						.startActivity("houseDetaiInfo",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody
						.addView(buildingDetail);
				
				MainMenuActivity.stack.add(result);
			}
		});

		givePriceBtn.setOnClickListener(new Button.OnClickListener() {
			// One TransformXml is created per listener and reused for every request built from
			// this button.
			TransformXml transformXml = new TransformXml();

			@Override
			public void onClick(View v){
				// When no name is stored, the fallback is the same value tested on the next line,
				// so a user who never logged in gets the login prompt.
				userName=userSharedPreferences.getString("userName", "游客");
				if("游客".equals(userName)){
					

					new AlertDialog.Builder(MainMenuActivity.instance)
							.setTitle("提示")
							.setMessage("你没有登陆无法进行评价，确定是否登陆")
							.setNegativeButton("放弃",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {

										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											
											// The positive button swaps LoginActivity in under the
											// id "ldware". It pushes the map so the detail can be
											// rebuilt after login.
											MainMenuActivity.scrollViewBody
											.removeAllViews();
											Intent intent = new Intent(MainMenuActivity.instance,
													LoginActivity.class);
											
											View building = MainMenuActivity.instance
													.getLocalActivityManager()
													.startActivity("ldware",
															intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
													.getDecorView();
											MainMenuActivity.scrollViewBody
													.addView(building);
											MainMenuActivity.isDetailBack=true;
											MainMenuActivity.stack.add(result);
										}
									}).show();

				}else{
					
					// The price dialog is offered only when SoapTool.isWiFiActive returns true.
					// Otherwise WifiSetting's dialog is shown and the map is pushed as if leaving.
					if(SoapTool.isWiFiActive(MainMenuActivity.instance)){
						LayoutInflater inflater = LayoutInflater.from(HouseDetailActivity.this);
						View view = inflater.inflate(R.layout.giveprice, null);
						final SeekBar seekbar=(SeekBar) view.findViewById(R.id.SeekBar01);
						final TextView priceTV = (TextView) view.findViewById(R.id.price_TextView);
						
					        // Progress 0..99 maps to (progress+1)*1000, so 1000 to 100000; for
					        // example, progress 24 shows 25000. The label is written only when the
					        // progress changes.
					        seekbar.setMax(99);
					        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {

								}
								
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
									
								}
								
								@Override
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {
									priceTV.setText(String.valueOf((progress+1)*1000));
								}
							});
							AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.instance);
							builder.setTitle("用户给价").setView(view).setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// The price is parsed back from the label's text, so
											// that label is the only link between the bar and the
											// value submitted.
											price=Integer.valueOf(priceTV.getText().toString());
											
											// The request XML is built on the UI thread and
											// reaches the task as params[0].
											String request = transformXml.getSubmitPriceXml(houseInfo.getHouseId(),userName,price);
											
											// The host activity is the task's context, used for
											// its progress dialog and its toasts.
											PriceSubmitThread priceSubmitThread=new PriceSubmitThread(
													MainMenuActivity.instance);
											priceSubmitThread.execute(request);
										}
									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {							
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();							
										}
									});

							AlertDialog alert = builder.create();
							alert.show();
					}else{
						WifiSetting ws=new WifiSetting(MainMenuActivity.instance);
						ws.showDialog();
						
						MainMenuActivity.stack.add(result);
						MainMenuActivity.isDetailBack=true;
					}

				}
			}
		});

		giveCollBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainMenuActivity.concernButton.setVisibility(Button.INVISIBLE);
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance,
						MyCommentActivity.class);
				intent.putExtra("houseInfo", houseInfo);
				// commentList was set from this same map in onResume, so it is attached only while
				// a map is present.
				if(result!=null){
					intent.putExtra("commentInfoList", commentList);
				}
				View myCommentView = MainMenuActivity.instance
						.getLocalActivityManager()
						.startActivity("houseDetaiComment",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody
						.addView(myCommentView);
				
				MainMenuActivity.stack.add(result);
			}
		});
		
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			//重新进入刷新页面
			public void onClick(View v) {
				// Leaving the detail clears the map flag, which only the map button sets.
				MainMenuActivity.isDetailMap=false;
				// The more and site states return to the map screen; any other value returns to
				// BuildingInfoActivity.
				if (MainMenuActivity.uiState == Const.SITE_STATE
						|| MainMenuActivity.uiState == Const.MORE_STATE) {
					MainMenuActivity.concernButton.setVisibility(Button.INVISIBLE);
					MainMenuActivity.scrollViewBody.removeAllViews();
					Intent intent = new Intent(MainMenuActivity.instance,
							HouseMapActivity.class);
					View building = MainMenuActivity.instance
							.getLocalActivityManager()
							.startActivity("buildimap",
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					MainMenuActivity.scrollViewBody
							.addView(building);
				} else {
					MainMenuActivity.concernButton.setVisibility(Button.INVISIBLE);
					MainMenuActivity.scrollViewBody.removeAllViews();
					Intent intent = new Intent(MainMenuActivity.instance,
							BuildingInfoActivity.class);
					View building=MainMenuActivity.instance
							.getLocalActivityManager()
							.startActivity("buildingInfo",
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					MainMenuActivity.scrollViewBody.addView(building);
				}
			}
		});

		MainMenuActivity.concernButton
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Comments are read from the map itself rather than commentList. When the
						// map holds none, this is null and the loop below inserts nothing.
						ArrayList comments=(ArrayList) result.get("commentList");
						// The database is opened on each click and closed at the end, after the
						// toast is shown.
						wbDataBase.openDataBase();
						Toast toast;
						// A return of 1 counts as already followed. Any other value goes on to
						// insert the house.
						if(wbDataBase.queryByHousesId(houseInfo.getHouseId()) != 1)
						{
						
							Bitmap bitmap=null;
							// The icon comes from the imageMap cache; if it is not there, it is
							// downloaded inside this handler. An IOException or a null bitmap
							// falls back to the houseicon1 drawable, so the insert below always
							// receives a bitmap.
							if(MainMenuActivity.imageMap.containsKey(
									houseInfo.getHouseIcon())){
								bitmap = MainMenuActivity.imageMap.get(houseInfo.getHouseIcon());
							}else{
								try {
									bitmap = SoapTool.getBimap("http://images.example/"+houseInfo.getHouseIcon());
								} catch (IOException e) {
									bitmap=null;
									e.printStackTrace();
								}
							}
							if(bitmap==null)
								
								bitmap = BitmapFactory.decodeResource(MainMenuActivity.instance.getResources(),
									R.drawable.houseicon1);
							
							
							// Only the house insert decides between the success and failure
							// toasts. The comment inserts run whatever i is, and their results are
							// not checked.
							long i = wbDataBase.insertHousesData(houseInfo,commentPriceInfo,bitmap);
							for(int k=0;comments!=null && k<comments.size() ;k++)
							{
								wbDataBase.insertCommentData(houseInfo,(CommentInfo) comments.get(k));
							}
							
							
							if (i > 0) {							   
							    toast = Toast.makeText(getApplicationContext(), "关注成功",
										Toast.LENGTH_LONG);
								} else {
								    toast = Toast.makeText(getApplicationContext(), "关注失败",
										Toast.LENGTH_LONG);						   
								}	
						}else{ 
							 toast = Toast.makeText(getApplicationContext(), "该房产已被关注",
										Toast.LENGTH_LONG);
						}
						// Each of the three branches above assigns toast, so it is set by the time
						// it is positioned and shown.
						toast.setGravity(Gravity.CENTER, 0, 0);						
						toast.show();
						wbDataBase.closeDataBase();

					}
				});
	}

	/**
	 * Lights the first number stars with star_1 and the rest with star_0. For example, 3 lights
	 * stars one to three and leaves four and five at star_0. A value outside 0..5 matches no case,
	 * so the layout's images stay.
	 */
	void matchStar(int number) {
		switch (number) {
		case 0:
			imageViewStarOne.setImageResource(R.drawable.star_0);
			imageViewStarTwo.setImageResource(R.drawable.star_0);
			imageViewStarThree.setImageResource(R.drawable.star_0);
			imageViewStarFour.setImageResource(R.drawable.star_0);
			imageViewStarFive.setImageResource(R.drawable.star_0);
			break;
		case 1:
			imageViewStarOne.setImageResource(R.drawable.star_1);
			imageViewStarTwo.setImageResource(R.drawable.star_0);
			imageViewStarThree.setImageResource(R.drawable.star_0);
			imageViewStarFour.setImageResource(R.drawable.star_0);
			imageViewStarFive.setImageResource(R.drawable.star_0);
			break;
		case 2:
			imageViewStarOne.setImageResource(R.drawable.star_1);
			imageViewStarTwo.setImageResource(R.drawable.star_1);
			imageViewStarThree.setImageResource(R.drawable.star_0);
			imageViewStarFour.setImageResource(R.drawable.star_0);
			imageViewStarFive.setImageResource(R.drawable.star_0);
			break;
		case 3:
			imageViewStarOne.setImageResource(R.drawable.star_1);
			imageViewStarTwo.setImageResource(R.drawable.star_1);
			imageViewStarThree.setImageResource(R.drawable.star_1);
			imageViewStarFour.setImageResource(R.drawable.star_0);
			imageViewStarFive.setImageResource(R.drawable.star_0);
			break;
		case 4:
			imageViewStarOne.setImageResource(R.drawable.star_1);
			imageViewStarTwo.setImageResource(R.drawable.star_1);
			imageViewStarThree.setImageResource(R.drawable.star_1);
			imageViewStarFour.setImageResource(R.drawable.star_1);
			imageViewStarFive.setImageResource(R.drawable.star_0);
			break;
		case 5:
			imageViewStarOne.setImageResource(R.drawable.star_1);
			imageViewStarTwo.setImageResource(R.drawable.star_1);
			imageViewStarThree.setImageResource(R.drawable.star_1);
			imageViewStarFour.setImageResource(R.drawable.star_1);
			imageViewStarFive.setImageResource(R.drawable.star_1);
			break;
		}
	}

	@Override
	protected void onResume() {

		// The "mapInfo" extra takes priority; only when it is absent is the top of
		// MainMenuActivity.stack popped. Every line below dereferences result, so one of the two
		// must supply a map.
		result = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"mapInfo");
		if (result == null) {
			if(!MainMenuActivity.stack.isEmpty())
				result = (HashMap<String, Object>) MainMenuActivity.stack.pop();
		}
		// If the map has no list, commentList is null here until the check after setListener
		// replaces it.
		commentList = (ArrayList) result.get("commentList");
		
		MainMenuActivity.titleTextView.setText("详细内容");

		// The layout is re-inflated on every resume, which is why findView and setListener follow
		// it rather than living in onCreate.
		setContentView(R.layout.housedetail);
		// A new database helper is made per resume; the follow handler opens and closes it on each
		// click.
		wbDataBase = new WelvefenDataBase(this);
		layoutInflater = getLayoutInflater();
		houseInfo = (HouseInfo) result.get("houseInfo");
		commentPriceInfo= (CommentPriceInfo)result.get("commentPriceInfo");
		
		// The collection state hides the follow button; every other state shows it.
		if (MainMenuActivity.uiState == Const.COLLECTION_STATE) {
			MainMenuActivity.concernButton.setVisibility(Button.INVISIBLE);
		} else {
			MainMenuActivity.concernButton.setVisibility(Button.VISIBLE);
		}
		MainMenuActivity.backButton.setVisibility(Button.VISIBLE);

		findView();
		setListener();
		// Gives CommentAdapter a non-null list. This empty list is not written back into the map.
		if(result.get("commentList")==null)
			commentList=new ArrayList<CommentInfo>();
		CommentAdapter commentAdapter = new CommentAdapter(commentList);
		listViewComment.setAdapter(commentAdapter);

		// Any exception while parsing the star text, such as a non-numeric value, shows zero stars
		// instead.
		try {
			matchStar(Integer.parseInt(houseInfo.getIconstar()));
		} catch (Exception e) {
			matchStar(0);
		}
		textViewHouseAddress.setText(houseInfo.getHouseName());
		textViewDetail.setText(houseInfo.getHouseAddress());
		// Both price lines are built as HTML with the amount in red. A missing average or official
		// price shows placeholder text inside the red font instead.
		if (commentPriceInfo!=null&&commentPriceInfo.getPriceaverage() != null)
			textViewMentalPrice.setText(Html
					.fromHtml(MainMenuActivity.instance.getText(R.string.customerPrice)
							+ ":<font color='red'>￥"
							+ commentPriceInfo.getPriceaverage()
							+ "</font>"
							+ MainMenuActivity.instance.getText(R.string.yuanMeter)));
		else
			textViewMentalPrice.setText(Html
					.fromHtml(MainMenuActivity.instance.getText(R.string.customerPrice)
							+ ":<font color='red'>￥暂无</font>"
							+ MainMenuActivity.instance.getText(R.string.yuanMeter)));
		if (houseInfo.getPrice() != null)
			textViewOfficialPrice.setText(Html
					.fromHtml(MainMenuActivity.instance.getText(R.string.officialPrice)
							+ ":<font color='red'>￥"
							+ houseInfo.getPrice()
							+ "</font>"
							+ MainMenuActivity.instance.getText(R.string.yuanMeter)));
		else
			textViewOfficialPrice.setText(Html
					.fromHtml(MainMenuActivity.instance.getText(R.string.officialPrice)
							+ ":<font color='red'>暂无</font>"
							+ MainMenuActivity.instance.getText(R.string.yuanMeter)));

		// "-1" maps to wait_sale, "0" to saling, and any other non-null value to saled. A null
		// state shows wait_sale, the same as "-1".
		if (houseInfo.getState() != null) {
			if (houseInfo.getState().equalsIgnoreCase("-1")) {
				imageViewState.setImageResource(R.drawable.wait_sale);
			} else if (houseInfo.getState().equalsIgnoreCase("0")) {
				imageViewState.setImageResource(R.drawable.saling);
			} else {
				imageViewState.setImageResource(R.drawable.saled);
			}
		} else {
			imageViewState.setImageResource(R.drawable.wait_sale);
		}	
			// The icon is looked up in imageMap, then in imageCollectionMap, and only then loaded
			// by LoadBitmapThread. While loading, the progress bar is shown and the image hidden,
			// and both views are handed to the task. A cached null bitmap leaves the layout's
			// default image.
			if (MainMenuActivity.imageMap.containsKey(houseInfo.getHouseIcon())) {
				Bitmap bitmap = MainMenuActivity.imageMap.get(houseInfo.getHouseIcon());
				if(bitmap!=null){
					imageViewHouseIcon.setImageBitmap(bitmap);
				}
			} else if (MainMenuActivity.imageCollectionMap.containsKey(houseInfo.getHouseIcon()))
				{ 	Bitmap bitmap = MainMenuActivity.imageCollectionMap.get(houseInfo.getHouseIcon());
					if(bitmap!=null){
						imageViewHouseIcon.setImageBitmap(bitmap);
					}
				}
			else {
				pbDetail.setVisibility(View.VISIBLE);
				imageViewHouseIcon.setVisibility(View.GONE);
				LoadBitmapThread loadBitmapThread = new LoadBitmapThread();
				loadBitmapThread.execute(houseInfo.getHouseIcon(),imageViewHouseIcon,pbDetail);
			}
		
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Shows at most three comments: with 5 comments getCount returns 3, and with 2 it returns 2.
	 * The rest are reached through MyCommentActivity.
	 */
	class CommentAdapter extends BaseAdapter {
		View view;
		TextView textViewAttention;
		TextView textViewUserContent;
		TextView textViewCommentdate;
		TextView textViewContent;
		/**
		 * The adapter's own reference to the list it was built with, which shadows the outer
		 * static field.
		 */
		ArrayList commentList;

		CommentAdapter(ArrayList commentList) {
			this.commentList = commentList;
		}

		@Override
		public int getCount() {
			return commentList.size()>=3 ?3:commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Writes the outer commentInfo field and inflates a new row on each call, without
			// reusing convertView. The row reads "user name: content".
			commentInfo = (CommentInfo) commentList.get(position);
			view = layoutInflater.inflate(R.layout.comment_row, null);
			textViewUserContent = (TextView) view
					.findViewById(R.id.TextViewUser);
			textViewUserContent.setText(commentInfo.getUser().getUserName()
					+ ": " + commentInfo.getContent());
			return view;
		}
	}

	/**
	 * onPreExecute shows a dialog on the UI thread. doInBackground decides, submits and refetches
	 * the average. onPostExecute dismisses the dialog, reports the result and updates the shown
	 * average.
	 */
	class PriceSubmitThread extends AsyncTask<String, Integer, String> {
		
		
		private Context context;
		String response;
		SoapTool soapTool;
		ArrayList<CommentPriceInfo> commentPriceList;
		String commentPriceResponse;
		CommentPriceHandler commentPriceHandler;
		/**
		 * Shadows the outer map field. It holds "true" or the server's result string, and stays
		 * null when nothing set it, which onPostExecute treats as a failure.
		 */
		String result;
		AlertDialog dialog;
		public PriceSubmitThread(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// a price far off the official one is accepted without submitting it
			float housePrice=0;
			String pprice = houseInfo.getPrice();
			if (pprice!= null) {
				try{
					housePrice=Integer.parseInt(pprice);
				}catch(Exception e){
					pprice=null;
				}
			}
			// With an official price of 10000, a pick of 14000 differs by 4000, which is more than
			// 3000, so result becomes "true" with no request. A pick of 12000 differs by 2000 and
			// is submitted. An official price that does not parse as an int, such as one with
			// decimals, sets pprice to null, so the price is always submitted.
			if(pprice!=null&&Math.abs(housePrice-price)>housePrice*0.3){
				result = "true";
			}else{
			try {
				// The reply is parsed with SubmitPriceHandler, and only the first item's result
				// string is used. An empty list leaves result null.
				response = SoapTool.getResponseXml(params[0]);
				ArrayList<SubmitPriceInfo> list = SoapTool.getXmlParseList(
						new SubmitPriceHandler(), response);
				if (list.size() > 0) {
					SubmitPriceInfo sInfo = list.get(0);
					result = sInfo.getResult();
				}
			} catch (IOException e) {
				if(dialog!=null)
					dialog.dismiss();
				// the failure is shown in onPostExecute
			} catch (XmlPullParserException e) {
				// the failure is shown in onPostExecute
			} catch (ParserConfigurationException e) {
				// the failure is shown in onPostExecute
			} catch (SAXException e) {
				// the failure is shown in onPostExecute
			}
			}
			// After a success the new average is fetched here too; a failure leaves
			// commentPriceList null.
			if ("true".equals(result)) {
				TransformXml transformXml=new TransformXml(); 
				// The refresh asks for the house's price comments, whose first item carries the
				// new average.
				String requestflush=transformXml.getPriceCommentXml(houseInfo.getHouseId());
				commentPriceHandler=new CommentPriceHandler();
				try {
					commentPriceResponse = SoapTool.getResponseXml(requestflush);
					commentPriceList = SoapTool.getXmlParseList(commentPriceHandler, commentPriceResponse);
				} catch (IOException e) {	
					// the failure is shown in onPostExecute
				} catch (XmlPullParserException e) {
					// the failure is shown in onPostExecute
				} catch (ParserConfigurationException e) {
					// the failure is shown in onPostExecute
				} catch (SAXException e) {
					// the failure is shown in onPostExecute
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread with the value doInBackground returned. Only the exact string
			// "true" counts as success.
			if ("true".equals(result)){
				if(dialog!=null)
					dialog.dismiss();
				Toast.makeText(context, "评价成功",Toast.LENGTH_SHORT).show();
				// The new average was fetched in doInBackground, while the dialog from onPreExecute
				// was still up.
				if (commentPriceList!=null&& commentPriceList.size() > 0) {	
					// A first item without an average shows the update-failure toast and leaves
					// the shown price unchanged.
					if(	commentPriceList.get(0).getPriceaverage()==null){
						Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
					}else{
						textViewMentalPrice.setText(Html
								.fromHtml(MainMenuActivity.instance.getText(R.string.customerPrice)
										+ ":<font color='red'>￥"
										+ commentPriceList.get(0).getPriceaverage() + "</font>"
										+ MainMenuActivity.instance.getText(R.string.yuanMeter)));
						// Writes the new average into the map, so the value survives the next push
						// onto and pop from the stack.
						updateResult(commentPriceList.get(0).getPriceaverage());
					}
				} else {
					Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				}

			} else {
				if(dialog!=null)
					dialog.dismiss();	
				Toast.makeText(context,"评价失败，请重试",Toast.LENGTH_SHORT).show();
			}
		
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog uses the progressdialog layout and is kept in a field so that
			// onPostExecute can dismiss it.
			View layout = inflater.inflate(R.layout.progressdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(layout);
			builder.setTitle(getText(R.string.tishi));
			dialog = builder.create();
			dialog.show();
			
			super.onPreExecute();
		}

	}
	/**
	 * Replaces commentPriceInfo with a new object that holds only the average. Because it mutates
	 * the same HashMap, later pushes onto MainMenuActivity.stack carry the new value.
	 */
	private void updateResult(String price) {
		commentPriceInfo=new CommentPriceInfo();
		commentPriceInfo.setPriceaverage(price);
		result.put("commentPriceInfo", commentPriceInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here by returning true. Only the positive button acts,
		// and the negative one just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(HouseDetailActivity.this)
					.setTitle(getText(R.string.tishi))
					.setMessage(getText(R.string.sureQuit))
					.setNegativeButton(getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})
					.setPositiveButton(getText(R.string.sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									MainMenuActivity.instance.finish();
								}
							}).show();
			return true;
		}
		// Confirming back finishes MainMenuActivity, closing the whole host rather than this
		// screen; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
}
