/*
 * Shows the comments for one house in a list and lets the user post a new one, inside the
 * MainMenuActivity host, whose title, back button and body view it drives through static fields.
 * The house and its comment list come from the intent extras. When those are absent, they come
 * from three MainMenuActivity stacks that submitComment fills before leaving for the login screen
 * or the WiFi settings, so the draft text survives the trip. submitComment checks login, length
 * and WiFi, then runs SubmitCommentThread, which posts the comment, reloads the list from the
 * server on success and hands it to Cadapter for display.
 */
package com.welvefen.houses.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.CommentInfo;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.info.SubmitCommentInfo;
import com.welvefen.houses.tools.CommentHandler;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.SubmitCommentHandler;
import com.welvefen.houses.tools.TransformXml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class MyCommentActivity extends ListActivity {

	ImageView imageViewCommentSubmit;
	EditText editTextComment;
	ListView listViewMyComment;
	/**
	 * Cadapter reads this field on every call, so replacing the reference and calling
	 * notifyDataSetChanged is enough to show a new list.
	 */
	ArrayList<CommentInfo> commentInfoList;
	private HouseInfo houseInfo;
	Cadapter cadapter;
	TransformXml transformXml;
	SharedPreferences userSharedPreferences;
	String userName = null;
	String content;

	String commentReponsecheshi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>161</cr><data><cl><comment><commentid>002</commentid><userid>12056</userid><user>testuser1</user><nickname>游客</nickname><attention>56</attention><content>我前段时间去看，房子还不错就是价格偏高</content><commentdate>2010-11-11</commentdate></comment><comment><commentid>012</commentid><userid>12078</userid><user>testuser2</user><nickname>小虾</nickname><attention>92</attention><content>房子有点旧</content><commentdate>2010-11-13</commentdate></comment><comment><commentid>012</commentid><userid>12065</userid><user>testuser3</user><nickname>da虾</nickname><attention>42</attention><content>房子hah</content><commentdate>2010-11-13</commentdate></comment><comment><commentid>002</commentid><userid>12056</userid><user>testuser1</user><nickname>黑侠客</nickname><attention>56</attention><content>我前段时间去看，房子还不错就是价格偏高</content><commentdate>2010-11-11</commentdate></comment><comment><commentid>002</commentid><userid>12056</userid><user>testuser1</user><nickname>黑侠客</nickname><attention>56</attention><content>我前段时间去看，房子还不错就是价格偏高</content><commentdate>2010-11-11</commentdate></comment><comment><commentid>002</commentid><userid>12056</userid><user>testuser1</user><nickname>黑dd客</nickname><attention>56</attention><content>我前段时间去看，想买</content><commentdate>2010-11-11</commentdate></comment></cl></data></rsp>";
	String responseXmlceshiComemnt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>181</cr><data><result>true</result></data></rsp>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.comment);
		commentInfoList = (ArrayList<CommentInfo>) getIntent().getSerializableExtra("commentInfoList");
		houseInfo = (HouseInfo) getIntent().getSerializableExtra("houseInfo");
		// No house in the extras means the screen is being rebuilt after the login or WiFi trip.
		// The three pops undo the three pushes made in submitComment, so each push and pop has to
		// stay paired across the stacks.
		if (houseInfo == null) {
			if (null != MainMenuActivity.stack) {
				houseInfo = ((HouseInfo) MainMenuActivity.stack.pop());
				content = MainMenuActivity.stackComment.pop();
				commentInfoList = MainMenuActivity.stackCommentList.pop();
			}
		}
		// OpinionActivity reads the same "userInfo" file and "userName" key.
		userSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// init looks up views, so it has to run after the layout is set above.
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		editTextComment = (EditText) findViewById(R.id.EditTextComment);
		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		// A draft restored from the stack goes back into the text box.
		if (content != null) {
			editTextComment.setText(content);
		}
		imageViewCommentSubmit = (ImageView) findViewById(R.id.ImageViewCommentSubmit);// 获取提交按钮
		listViewMyComment = this.getListView();
		MainMenuActivity.titleTextView.setText("我要评论");
		transformXml = new TransformXml();
		// An empty list keeps getCount and getItem in Cadapter from failing when neither the
		// extras nor the stacks supplied one.
		if (commentInfoList == null) {
			commentInfoList = new ArrayList<CommentInfo>();
		}
		cadapter = new Cadapter(this);
		listViewMyComment.setAdapter(cadapter);
		listViewMyComment.setVerticalScrollBarEnabled(false);
		imageViewCommentSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitComment();
			}
		});
		// Back replaces the host body with the house detail screen, started through the host's
		// LocalActivityManager under the id "buildingInfoComment"; its decor view becomes the only
		// child of scrollViewBody.
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent =
						new Intent(MainMenuActivity.instance, HouseDetailActivity.class);
				View building =
						MainMenuActivity.instance.getLocalActivityManager()
								.startActivity("buildingInfoComment",
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView();
				MainMenuActivity.scrollViewBody.addView(building);

			}
		});
	}

	/**
	 * Checks run in this order: not logged in, empty text, more than 200 characters, no WiFi. Only
	 * input that passes all four is sent. For example, 201 characters get the size toast, while
	 * exactly 200 go through.
	 */
	private void submitComment() {
		content = editTextComment.getText().toString();
		// The default "游客" stands for a user who has not logged in. This local hides the userName
		// field, which is not read here.
		String userName = userSharedPreferences.getString("userName", "游客");
		if ("游客".equals(userName)) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("你没有登陆无法进行评论，确定是否登陆")
					.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}

					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						// Before login opens, the house, the draft and the list are pushed onto
						// the host stacks and isCommentUi is set; onCreate pops this state when
						// the screen is rebuilt.
						public void onClick(DialogInterface dialog, int which) {
							MainMenuActivity.scrollViewBody.removeAllViews();
							Intent intent =
									new Intent(MainMenuActivity.instance, LoginActivity.class);
							View building =
									MainMenuActivity.instance.getLocalActivityManager()
											.startActivity("lre",
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
											.getDecorView();
							MainMenuActivity.scrollViewBody.addView(building);
							MainMenuActivity.isCommentUi = true;
							MainMenuActivity.stack.add(houseInfo);
							MainMenuActivity.stackComment.add(content);
							MainMenuActivity.stackCommentList.add(commentInfoList);
						}
					})
					.show();

		} else if (content.length() == 0) {
			Toast.makeText(MainMenuActivity.instance,
					MainMenuActivity.instance.getText(R.string.inputContent), Toast.LENGTH_SHORT)
					.show();
		} else if (content.length() > 200) {
			Toast.makeText(MainMenuActivity.instance, MainMenuActivity.instance.getText(R.string.size),
					Toast.LENGTH_SHORT).show();
		} else if (!SoapTool.isWiFiActive(MainMenuActivity.instance)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.instance);
			builder.setTitle("当前WIFI不可用")
					.setMessage("是否对WIFI进行设置?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						// Saves the same state as the login branch, so the draft survives a trip
						// to the system WiFi settings.
						public void onClick(DialogInterface dialog, int which) {
							MainMenuActivity.instance.startActivity(new Intent(
									"android.settings.WIFI_SETTINGS"));
							MainMenuActivity.stack.add(houseInfo);
							MainMenuActivity.stackComment.add(content);
							MainMenuActivity.stackCommentList.add(commentInfoList);
							MainMenuActivity.isCommentUi = true;
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// The request is built from the house id, the stored user name and the typed text.
			String submitCommentRequest =
					transformXml.getSubmitCommentXml(houseInfo.getHouseId(), userName, "1", content);// 要有人住ID和用户名
			Log.e("MyCommentActivity", submitCommentRequest);
			// The task gets the host as its context, so its wait dialog and toasts belong to the
			// host window.
			SubmitCommentThread submitCommentThread =
					new SubmitCommentThread(MainMenuActivity.instance);
			submitCommentThread.execute(submitCommentRequest);
		}
	}

	/**
	 * Back does not leave this screen. Confirming finishes MainMenuActivity.instance, which closes
	 * the host. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(getText(R.string.tishi))
					.setMessage(getText(R.string.sureQuit))
					.setNegativeButton(
							getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.setPositiveButton(getText(R.string.sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainMenuActivity.instance.finish();
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapts commentInfoList for the list view. It reads the outer field on each call instead of
	 * holding its own copy, and item ids are simply positions.
	 */
	class Cadapter extends BaseAdapter {
		View v;
		CommentInfo commentInfo;
		Context context;

		public Cadapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return commentInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. v and commentInfo
			// are overwritten each time, so they only hold the last row built.
			v =
					((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.comment_row1, null);
			TextView user, commentdate, attention, content;
			user = (TextView) v.findViewById(R.id.TextViewUser);
			commentdate = (TextView) v.findViewById(R.id.TextViewCommentdate);
			attention = (TextView) v.findViewById(R.id.TextViewAttention);
			content = (TextView) v.findViewById(R.id.TextViewComment);
			commentInfo = commentInfoList.get(position);
			user.setText(commentInfo.getUser().getUserName());
			commentdate.setText(commentInfo.getCommentdate());
			attention.setText(commentInfo.getAttention());
			content.setText(commentInfo.getContent());
			return v;
		}

	}

	// 提交评论
	class SubmitCommentThread extends AsyncTask<String, Integer, String> {
		String response;
		AlertDialog dialog;
		Context context;
		String result;
		/** The reloaded list, shown by onPostExecute on the UI thread. */
		ArrayList<CommentInfo> reloadedList = commentInfoList;

		public SubmitCommentThread(Context context) {

			this.context = context;
		}

		/**
		 * Runs off the UI thread. It sends the request, reads the result flag from the first
		 * parsed item and, only when that flag is "true", asks the server again for the house's
		 * comments and parses them into reloadedList.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				response = SoapTool.getResponseXml(params[0]);
				SubmitCommentInfo reslutInfo =
						(SubmitCommentInfo) SoapTool.getXmlParseList(new SubmitCommentHandler(), response)
								.get(0);
				result = reslutInfo.getResult();
				// Any failure in the reload, including a null result, is logged and swallowed, and
				// result keeps its value. A null result then counts as failure in onPostExecute. A
				// failed fetch leaves reloadedList pointing at the list held when the task was
				// created.
				try {
					if (result.equals("true")) {
						String commentRequest =
								transformXml.getCommentXml(houseInfo.getHouseId(), 0,
										MainMenuActivity.requestNumber, 1);
						String commentReponse = SoapTool.getResponseXml(commentRequest);
						Log.v("commentReponse", "commentReponse" + commentReponse);
						reloadedList =
								SoapTool.getXmlParseList(new CommentHandler(), commentReponse);
						// The map on top of MainMenuActivity.stack gets "commentList" replaced in
						// place, so the cached screen state matches the new list.
						HashMap<String, Object> hashmap =
								(HashMap<String, Object>) MainMenuActivity.stack.peek();
						hashmap.put("commentList", reloadedList);
					}
				} catch (Exception e) {
					Log.v("commentReponse", "commentReponse");
				}
			}
			catch (IOException e) {
				// Network and parse errors of the submit itself become "false", which
				// onPostExecute reports as a failure.
				result = "false";
			}
			catch (XmlPullParserException e) {
				result = "false";
			}
			catch (ParserConfigurationException e) {
				result = "false";
			}
			catch (SAXException e) {
				result = "false";
			}
			return result;
		}

		/**
		 * Runs on the UI thread, so the list swap and the adapter refresh happen here and not in
		 * doInBackground. Both branches close the wait dialog that onPreExecute opened; only
		 * success clears the text box.
		 */
		@Override
		protected void onPostExecute(String result) {
			if ("true".equals(result)) {
				commentInfoList = reloadedList;
				cadapter.notifyDataSetChanged();
				if (dialog != null) {
					dialog.dismiss();
				}
				editTextComment.setText("");
				Toast.makeText(context, MainMenuActivity.instance.getText(R.string.commnetSuccess),
						Toast.LENGTH_SHORT).show();
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, MainMenuActivity.instance.getText(R.string.commentFail),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		/**
		 * Opens the wait dialog on the UI thread before doInBackground starts and keeps it in
		 * dialog for onPostExecute to close.
		 */
		@Override
		protected void onPreExecute() {
			View layout =
					((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.progressdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(layout);
			builder.setTitle(getText(R.string.tishi));
			TextView textView = (TextView) layout.findViewById(R.id.TextView_Wait);
			textView.setText("提交评论中，请稍后...");
			dialog = builder.create(); // 创建对话框
			dialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Pairs with the MobclickAgent.onPause call in onPause for each period the screen is visible.
	 */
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
}
