/*
 * Lets a logged-in user send a free-text opinion to the server, inside the MainMenuActivity host,
 * whose title, buttons and body view it sets through static fields. The click handler checks
 * login, non-empty text, a 200-character limit and WiFi. SubmitOpinionThread then posts the
 * request off the UI thread and reports success or failure with a toast. Text typed before a trip
 * to the WiFi settings is pushed onto MainMenuActivity.stackComment, and onCreate pops it back
 * into the text box.
 */
package com.welvefen.houses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.SubmitOpinionInfo;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.SubmitOpinionHandler;
import com.welvefen.houses.tools.TransformXml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class OpinionActivity extends Activity {

	EditText opinionET;
	Button opinionBtn;
	String opinion;
	TransformXml transformXml;
	SharedPreferences userSharedPreferences;
	String titleName = "";
	SubmitOpinionThread submitOpinionThread;
	String responseXmlceshiOpinion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>211</cr><data><result>true</result></data></rsp>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion);
		titleName = "意见反馈";
		MainMenuActivity.titleTextView.setText(titleName);
		// Restores the draft saved by the WiFi branch below. stackComment is the same stack the
		// comment screen pops for its drafts.
		if (!MainMenuActivity.stackComment.isEmpty()) {
			opinion = MainMenuActivity.stackComment.pop();
		}
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		userSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		opinionET = (EditText) findViewById(R.id.opiniton_EditText);
		opinionET.setText(opinion);
		opinionBtn = (Button) findViewById(R.id.opinion_Button);
		transformXml = new TransformXml();
		opinionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opinion = opinionET.getText().toString();
				String userName = userSharedPreferences.getString("userName", "游客");
				// As on the comment screen, the default "游客" means no user has logged in. The
				// login branch sets isOpinion but, unlike the WiFi branch, pushes no draft.
				if ("游客".equals(userName)) {
					new AlertDialog.Builder(MainMenuActivity.instance)
							.setTitle("提示")
							.setMessage("你没有登陆无法提交意见，确定是否登陆")
							.setNegativeButton("放弃", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainMenuActivity.scrollViewBody.removeAllViews();
									Intent intent =
											new Intent(MainMenuActivity.instance, LoginActivity.class);
									View building =
											MainMenuActivity.instance
													.getLocalActivityManager()
													.startActivity("ldware",
															intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
													.getDecorView();
									MainMenuActivity.scrollViewBody.addView(building);
									MainMenuActivity.isOpinion = true;
								}
							}).show();
				} else if (!opinion.equals("")) {
					if (opinion.length() > 200) {
						Toast.makeText(MainMenuActivity.instance,
								MainMenuActivity.instance.getText(R.string.size), Toast.LENGTH_SHORT)
								.show();
					} else {
						if (SoapTool.isWiFiActive(MainMenuActivity.instance)) {
							String opinionRequest =
									transformXml.getOpinionXml(userName, opinion);
							submitOpinionThread = new SubmitOpinionThread(MainMenuActivity.instance);
							submitOpinionThread.execute(opinionRequest);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.instance);
							builder.setTitle("当前WIFI不可用")
									.setMessage("是否对WIFI进行设置?")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										// The draft is pushed before the system WiFi settings
										// open, so onCreate can put it back.
										public void onClick(DialogInterface dialog, int which) {
											MainMenuActivity.instance.startActivity(new Intent(
													"android.settings.WIFI_SETTINGS"));
											MainMenuActivity.stackComment.add(opinion);
											MainMenuActivity.isOpinion = true;
										}
									})
									.setNegativeButton("否", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}

					}
				} else {
					Toast.makeText(MainMenuActivity.instance, "意见不能为空！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// Back swaps the host body for MoreActivity, started through the LocalActivityManager
		// under the id "buildingmap".
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance, MoreActivity.class);
				View building =
						MainMenuActivity.instance.getLocalActivityManager()
								.startActivity("buildingmap",
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				MainMenuActivity.scrollViewBody.addView(building);
			}
		});
	}

	class SubmitOpinionThread extends AsyncTask<String, Integer, String> {
		Context context;
		String response;
		AlertDialog dialog;
		String result;

		public SubmitOpinionThread(Context context) {
			this.context = context;
		}

		/**
		 * Checked exceptions from each step are printed, not rethrown. If the request fails,
		 * response stays null and is still handed to the parser. result stays null unless a parsed
		 * item supplies it, and onPostExecute treats anything but "true", null included, as
		 * failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				response = SoapTool.getResponseXml(params[0]);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			try {
				SubmitOpinionInfo reslutInfo =
						(SubmitOpinionInfo) SoapTool.getXmlParseList(new SubmitOpinionHandler(), response)
								.get(0);
				result = reslutInfo.getResult();
			}
			catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			catch (SAXException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Both branches close the wait dialog, and only success clears the text box.
		 */
		@Override
		protected void onPostExecute(String result) {
			if ("true".equals(result)) {
				if (dialog != null) {
					dialog.dismiss();
				}
				opinionET.setText("");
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
		 * Shows the wait dialog on the UI thread before the background work starts and stores it
		 * for onPostExecute to close.
		 */
		@Override
		protected void onPreExecute() {
			View layout =
					((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.progressdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(layout);
			builder.setTitle(getText(R.string.tishi));
			TextView textView = (TextView) layout.findViewById(R.id.TextView_Wait);
			textView.setText("提交中，请稍后...");
			dialog = builder.create(); // 创建对话框
			dialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Pairs with the MobclickAgent.onPause call in onPause.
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
