/*
 * Collects a nickname, email and password twice, checks them locally, and posts them to the
 * server's registration path on a worker thread. The checks run in a single else-if chain:
 * nickname, email presence, email format, password length, password match, then network. Only the
 * first failure is reported, as a toast. The reply is parsed by RegistrationJson into the map
 * field. That map is read on the main thread through the Handler from Init. On success the screen
 * closes; on any other status or connection failure it stays open so the user can retry.
 */
package com.dortalix.dunk.enter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dortalix.dunk.R;
import com.dortalix.dunk.json.RegistrationJson;
import com.dortalix.dunk.operation.EmailVerification;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.ToastShow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Registration extends Activity{
	
	//返回键
	private ImageButton back = null;
	
	//输入框
	private EditText name_edit;
	private EditText email_edit;
	private EditText pass1_edit;
	private EditText pass2_edit = null;
	
	//清空密码
	private Button pass1_but;
	private Button pass2_but = null;
	
	//注册
	private Button registration_but;
	
	//toast类
	private ToastShow toastShow = null;
	
	//progressDialog类
	private ProgressDialogShow progressDialogShow = null;
	
	//请求相关
	//参数
	private List<NameValuePair> params = null;
	
	//Handler
	private Handler handler = null;
	
	//存放JSON解析之后的数据 - key:value type:<String,Object>
	private Map<String,Object> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		
		//初始化
		Init();
		//设置监听
		back.setOnClickListener(new Click());
		// The two clear buttons share the Click handler with back and register, and the switch on
		// view id tells them apart.
		pass1_but.setOnClickListener(new Click());
		pass2_but.setOnClickListener(new Click());
		registration_but.setOnClickListener(new Click());
	}
	
	//初始化
	public void Init(){
		//返回键
		back = (ImageButton) super.findViewById(R.id.back);
		
		//输入框
		name_edit = (EditText) super.findViewById(R.id.name_edit);
		email_edit = (EditText) super.findViewById(R.id.email_edit);
		pass1_edit = (EditText) super.findViewById(R.id.pass1_edit);
		pass2_edit = (EditText) super.findViewById(R.id.pass2_edit);
		
		//清空密码
		pass1_but = (Button) super.findViewById(R.id.pass1_but);
		pass2_but = (Button) super.findViewById(R.id.pass2_but);
		
		//注册
		registration_but = (Button) super.findViewById(R.id.registration_but);
			
		//请求相关
		//参数
		params = new ArrayList<NameValuePair>();
				
		//toast类
		toastShow = new ToastShow(this);
			
		//progressDialog类
		progressDialogShow = new ProgressDialogShow(this);
			
		//Handler
		handler = new Handler();
		
	}
	
	@Override
    public void onDestroy() 
    {
        // Only delegates. Unlike the forgot-password screen, this class keeps no static reference
        // to clear.
        super.onDestroy();
    }
	
	//重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation. False is returned for every key code.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}
		return false;
	}
	
	//点击事件类
	private class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back://返回键
				finish();
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.pass1_but://清空密码
				//清空
				pass1_edit.setText("");
				break;
			case R.id.pass2_but://清空密码
				//清空
				pass2_edit.setText("");
				break;
			case R.id.registration_but://注册
				//判断用户昵称是否为空
				if (name_edit.getText().toString().trim().equals("")) {
					//提示
					toastShow.setToastContent("用户昵称不能为空！","short");
				}else if(email_edit.getText().toString().trim().equals("")){
					//提示
					toastShow.setToastContent("邮箱不能为空！","short");
				}else if(new EmailVerification(email_edit.getText().toString().trim()).Is() == false){
					//提示
					toastShow.setToastContent("邮箱格式不正确！","short");
				}else if (pass1_edit.getText().toString().trim().length() < 6 || pass1_edit.getText().toString().trim().length() > 16) {
					//提示
					toastShow.setToastContent("密码长度在6~16之间！","short");
				}else if (!pass1_edit.getText().toString().trim().equals(pass2_edit.getText().toString().trim())) {
					//提示
					toastShow.setToastContent("两次输入的密码不相同！","short");
				}else if(new NetWorkConnect(Registration.this).returnNet() == false){//再判断是否连接网络
					toastShow.setToastContent("请连接网络！","short");

				}else{
					//正确
					//清空参数
					params.clear();
					
					//填入参数
					params.add(new BasicNameValuePair("username", name_edit.getText().toString().trim()));
					params.add(new BasicNameValuePair("email", email_edit.getText().toString().trim()));
					// The password is sent trimmed, matching exactly the value that passed the
					// length and equality checks.
					params.add(new BasicNameValuePair("password", pass1_edit.getText().toString().trim()));
					
					//显示ProgressDialog - 提交
					progressDialogShow.setProgressDialogContent("提交中。。。");
					
					//开启子线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							//发送http post请求,返回http连接对象
							HttpPostReturn httpPostReturn = new HttpPostReturn(new ReturnIp().getIp() + "/user/regist",params);
							
							if (httpPostReturn.returnHttpConnected()) {
								//JSON解析
								map = new RegistrationJson(new String(httpPostReturn.returnB())).parseJson();
								
								//发送消息
								handler.post(new Runnable() {
									@Override
									public void run() {
										//关闭ProgressDialog
										progressDialogShow.setProgressDialogDismiss();
										
										//判断
										if (map.get("status").toString().equals("true")) {
											//提示-成功
											toastShow.setToastContent("请登录邮箱激活帐号！","long");
											// Registration succeeded, so the screen closes and the
											// user returns to the previous screen to activate and
											// log in.
											finish();
											overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
										}else{
											//提示-失败
											toastShow.setToastContent("用户昵称或邮箱已被注册！","long");
										}
									}
								});
							}else{
								//发送消息
								handler.post(new Runnable() {
									// The dialog is dismissed on this path too, so it never stays
									// open after a connection failure.
									@Override
									public void run() {
										//取消ProgressDialog
										progressDialogShow.setProgressDialogDismiss();
										
										//提示
										toastShow.setToastContent("提交失败！","short");
									}
								});
							}
						}
					}).start();
				}
				break;
			}	
		}
	}
}
