/*
 * Collects the registration form, checks it on the UI thread and sends a request built by
 * TransformXml through an AsyncTask. That task calls the SOAP service and reads the reply with
 * LoginHandler. The page runs inside MainMenuActivity. It changes that host's shared title bar and
 * back button, and it navigates by clearing the host's scrollViewBody and adding the decor view of
 * an activity started through the host's LocalActivityManager. After a successful registration the
 * entered user name is saved to the "userInfo" preferences, and the next page is chosen from
 * static flags on the host, each cleared once used.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.UserInfo;
import com.welvefen.houses.tools.LoginHandler;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.TransformXml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterActivity extends Activity {

	EditText userNameET;
	EditText userPwdET;
	EditText userPhoneET;
	EditText userRePwdET;
	
	RadioButton maleRB;
	RadioButton femaleRB;
	Button submitBtn;
	
	TransformXml transformXml;
	SharedPreferences userSharedPreferences;
	/**
	 * Set only by the radio listeners. Because maleRB is checked at the end of setup, this holds
	 * "male" before the user touches either button.
	 */
	String userSex;
	/**
	 * Kept as a field, not a local, so onPostExecute can write it to preferences after the server
	 * accepts it.
	 */
	String userName;
	
	String responseXmlceshiLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		// Private preferences where the registered name is saved under the key "userName".
		userSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		transformXml = new TransformXml();
		
		userNameET = (EditText)findViewById(R.id.EditTextUserNameREG);
		userPwdET = (EditText)findViewById(R.id.EditTextUserPwdREG);
		userRePwdET = (EditText)findViewById(R.id.EditTextRePwdREG);
		userPhoneET = (EditText)findViewById(R.id.EditTextPhoneNum);
		maleRB = (RadioButton)findViewById(R.id.RadioButtonMale);
		femaleRB = (RadioButton)findViewById(R.id.RadioButtonFimale);
		submitBtn = (Button)findViewById(R.id.ButtonSubmit);
		
		// The host's title bar is shared by every embedded page, so this page shows back, hides
		// the concern button and sets its own title.
		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.titleTextView.setText("注 册");
		
		// Each button swaps its own check drawable, because the default indicator is replaced;
		// only a checked event writes userSex.
		maleRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					maleRB.setButtonDrawable(R.drawable.regist_checked);
					userSex="male";
				}else{
					maleRB.setButtonDrawable(R.drawable.regist_unchecked);
				}
			}
		});
		femaleRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					femaleRB.setButtonDrawable(R.drawable.regist_checked);
					userSex="female";
				}else{
					femaleRB.setButtonDrawable(R.drawable.regist_unchecked);
				}
				
			}
		});
		// Checking male here fires the listener above, giving the checked drawable and the default
		// userSex of "male".
		maleRB.setChecked(true);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every field is trimmed, so input made only of spaces counts as empty.
				userName = userNameET.getText().toString().trim();
				String userPwd = userPwdET.getText().toString().trim();	
				String userRePwd = userRePwdET.getText().toString().trim();	
				String userPhone = userPhoneET.getText().toString().trim();	
				// The phone number is optional; only the name, password and confirmation must be
				// non-empty. After that, the two trimmed passwords must match exactly.
				if(!userName.equals("")&&!userPwd.equals("")&&!userRePwd.equals(""))
				{			
					if(userRePwd.equals(userPwd))
					{
						UserInfo user=new UserInfo();
						user.setPassword(userPwd);
						user.setUserName(userName);
						user.setUserPhone(userPhone);
						user.setUsersex(userSex);
						String registRequest;
						// The request XML is built here on the UI thread; only the network call
						// and parsing run in RegisterThread.
						registRequest = transformXml.getRegisterXml(user);
						RegisterThread registerThread = new RegisterThread(RegisterActivity.this);
						registerThread.execute(registRequest);					
					}else{
						Toast.makeText(RegisterActivity.this,"您两次输入的密码不一致",Toast.LENGTH_SHORT).show();
					}
				}else{
					// Each empty field gets its own toast, so with all three empty, three messages
					// queue one after another.
					if(userName.equals("")){
						Toast.makeText(RegisterActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
					}
					if(userPwd.equals("")){
						Toast.makeText(RegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
					}
					if(userRePwd.equals("")){
						Toast.makeText(RegisterActivity.this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		// Replaces the host's back handler: the embedded content is cleared and LoginActivity is
		// started under the id "ldware" with CLEAR_TOP.
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent2=new Intent(MainMenuActivity.instance,LoginActivity.class);
				View detailView=MainMenuActivity.instance.getLocalActivityManager().startActivity("ldware", intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				MainMenuActivity.scrollViewBody.addView(detailView);
			}
		});
		
	}
	/**
	 * Takes the request XML as its single parameter and returns the server's result string. A
	 * progress dialog is shown in onPreExecute and dismissed in onPostExecute.
	 */
	class RegisterThread extends AsyncTask<String,Integer,String>{
		String result,response;
		AlertDialog dialog;
		Context context;
		public RegisterThread(Context context){
			this.context=context;
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// If the SOAP call throws, the trace is printed and response keeps its earlier
				// value, which is null on the first run.
				response=SoapTool.getResponseXml(params[0]);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
			try {
				// Only the first parsed UserInfo is read, and its result field decides success.
				UserInfo userInfo = (UserInfo) SoapTool.getXmlParseList(new LoginHandler(), response).get(0);
				result=userInfo.getResult();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		protected void onPostExecute(String result) {
			// Only the exact string "true" counts as success; null or any other value takes the
			// failure branch.
			if("true".equals(result)){
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				userNameET.setText("");
				userPwdET.setText("");
				userSharedPreferences.edit().putString("userName", userName).commit();
				Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
				
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent;
				
				// Flags are tested in the order comment, detail, opinion. The first one set
				// chooses the page and is reset, and MoreActivity is the fallback.
				if(MainMenuActivity.isCommentUi){
					 intent=new Intent(MainMenuActivity.instance,MyCommentActivity.class);
					 MainMenuActivity.isCommentUi=false;
				}else if(MainMenuActivity.isDetailBack){
					intent=new Intent(MainMenuActivity.instance,HouseDetailActivity.class);
					MainMenuActivity.isDetailBack=false;
				}else if(MainMenuActivity.isOpinion){
					intent=new Intent(MainMenuActivity.instance,OpinionActivity.class);
					MainMenuActivity.isOpinion=false;
				}
				else{
					intent=new Intent(MainMenuActivity.instance,MoreActivity.class);
				}
				
				// Started under the id "lre" with CLEAR_TOP, and its decor view replaces the host
				// body content.
				View detailView=MainMenuActivity.instance.getLocalActivityManager().startActivity("lre", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				MainMenuActivity.scrollViewBody.addView(detailView);
				
			}else{
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				Toast.makeText(context, "注册失败，请重试..", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			// The dialog uses the custom progressdialog layout with a wait message. It is stored
			// in dialog so onPostExecute can dismiss it.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.progressdialog,null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(layout);
			builder.setTitle(getText(R.string.tishi));
			TextView textView = (TextView) layout.findViewById(R.id.TextView_Wait);
			textView.setText("正在注册，请稍后...");
			dialog = builder.create();
			dialog.show();
			super.onPreExecute();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is told of each resume and pause so its session records pair up.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
