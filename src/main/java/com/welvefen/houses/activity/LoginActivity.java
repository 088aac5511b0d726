/*
 * Login screen shown inside MainMenuActivity's scrollViewBody. It checks that the trimmed user
 * name and password are not blank, then builds a check request with TransformXml and runs it in
 * LoginThread. LoginThread sends the request through SoapTool and parses the reply with
 * LoginHandler. On a "true" result it stores the user name in the "userInfo" preferences, clears
 * the fields, and swaps the body to the screen named by MainMenuActivity's return flags. The first
 * set flag is cleared as it is used.
 */
package com.welvefen.houses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.welvefen.houses.info.UserInfo;
import com.welvefen.houses.tools.LoginHandler;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.TransformXml;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static LoginActivity instance;
	SharedPreferences userSharedPreferences;
	EditText userNameET;
	EditText userPwdET;
	Button loginBtn;
	Button registBtn;

	String userName;
	String userPwd;

	TransformXml transformXml;
	String responseXmlceshiLogin="<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><cr>111</cr><data><result>true</result></data></rsp>";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		instance = LoginActivity.this;
		// Private preferences file. A successful login writes the "userName" key here.
		userSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		userNameET = (EditText) findViewById(R.id.EditTextUserName);
		userPwdET = (EditText) findViewById(R.id.EditTextUserPwd);
		loginBtn = (Button) findViewById(R.id.ButtonLogin);
		registBtn = (Button) findViewById(R.id.ButtonRegister);

		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.titleTextView.setText("登录");

		transformXml = new TransformXml();

		loginBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				userName = userNameET.getText().toString().trim();
				userPwd = userPwdET.getText().toString().trim();
				// Only non-blank trimmed values are sent. A blank field gets its own toast, so two
				// blank fields give two toasts.
				if (!userName.equals("") && !userPwd.equals("")) {
					UserInfo user = new UserInfo();
					user.setUserName(userName);
					user.setPassword(userPwd);
					String loginReguset = transformXml.getUserCheckXml(user);
					LoginThread login = new LoginThread(LoginActivity.this);
					login.execute(loginReguset);
					
				} else {
					if (userName.equals("")) {
						Toast.makeText(LoginActivity.this, "用户名不能为空",
								Toast.LENGTH_SHORT).show();
					}
					if (userPwd.equals("")) {
						Toast.makeText(LoginActivity.this, "密码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		registBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent registIntent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				View registActView = MainMenuActivity.instance
						.getLocalActivityManager().startActivity("lre",
								registIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();

				MainMenuActivity.scrollViewBody.addView(registActView);
			}
		});

		// Flags are checked in the order comment, opinion, detail, and the first one set is
		// cleared. With none set, the back button goes to MoreActivity.
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent moreIntent;
				if(MainMenuActivity.isCommentUi)
				{
					moreIntent = new Intent(MainMenuActivity.instance,MyCommentActivity.class);
					MainMenuActivity.isCommentUi = false;
				}else if(MainMenuActivity.isOpinion)
				{
					moreIntent = new Intent(MainMenuActivity.instance,OpinionActivity.class);
					MainMenuActivity.isOpinion = false;
				}else if(MainMenuActivity.isDetailBack)
				{
					moreIntent = new Intent(MainMenuActivity.instance,HouseDetailActivity.class);
					MainMenuActivity.isDetailBack = false;
				}
				else {
					moreIntent = new Intent(MainMenuActivity.instance,
							MoreActivity.class);
				}
				View moreActView = MainMenuActivity.instance
						.getLocalActivityManager()
						.startActivity("lre",
								moreIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody.addView(moreActView);
			}
		});
	}

	/**
	 * Posts the login request and returns the parsed result string. Only "true" counts as success.
	 */
	class LoginThread extends AsyncTask<String, Integer, String>{
		String response;
		String result;
		Context context;
		AlertDialog dialog;

		public LoginThread(Context context)
		{
			this.context = context;
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// A transport or pull-parser failure leaves response unset, and the parse below
				// still runs.
				response = SoapTool.getResponseXml(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			try {
				UserInfo userInfo;
				ArrayList list = SoapTool.getXmlParseList(
						new LoginHandler(), response);
				// Only the first parsed element is read. Its result text decides success.
				userInfo = (UserInfo) list.get(0);
				result = userInfo.getResult();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stays null when parsing throws, which onPostExecute treats as a failed login.
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Surrounding whitespace is ignored, so " true " also counts as success.
			if (result != null && "true".equals(result.trim())) {
				if(dialog != null)
				{
					dialog.dismiss();
				}
				userNameET.setText("");
				userPwdET.setText("");

				// Stores the userName field as it is when the task finishes.
				userSharedPreferences.edit().putString("userName", userName)
						.commit();
				Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT)
						.show();
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent moreIntent;
				// This order checks isDetailBack before isOpinion, unlike the back button. The
				// first flag that is set picks the return screen and is cleared.
				if(MainMenuActivity.isCommentUi)
				{
					moreIntent = new Intent(MainMenuActivity.instance,MyCommentActivity.class);
					MainMenuActivity.isCommentUi = false;
				}else if(MainMenuActivity.isDetailBack)
				{
					moreIntent = new Intent(MainMenuActivity.instance,HouseDetailActivity.class);
					MainMenuActivity.isDetailBack = false;
				}else if(MainMenuActivity.isOpinion)
				{
					moreIntent = new Intent(MainMenuActivity.instance,OpinionActivity.class);
					MainMenuActivity.isOpinion = false;
				}
				else {
					moreIntent = new Intent(MainMenuActivity.instance,
							MoreActivity.class);
				}	
				View moreActView = MainMenuActivity.instance
						.getLocalActivityManager()
						.startActivity("lre",
								moreIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody.addView(moreActView);

			} else {
				if(dialog != null)
				{
					dialog.dismiss();
				}
				Toast.makeText(context, "登录失败，请重试..", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Same progress dialog layout as elsewhere, with its wait text replaced by the login
			// message.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View progressDialogView = inflater.inflate(
					R.layout.progressdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(progressDialogView);
			builder.setTitle(getText(R.string.tishi));
			TextView textView = (TextView) progressDialogView.findViewById(R.id.TextView_Wait);
			textView.setText("登录中，请稍后...");
			dialog = builder.create();
			dialog.show();
			super.onPreExecute();
		}
		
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
}
