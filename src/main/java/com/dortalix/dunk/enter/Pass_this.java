/*
 * Lets a user submit an email address for a forgotten password and, when the server accepts it,
 * opens the Pass_next screen with that address. Tapping the next button runs three checks in
 * order: non-empty, format by EmailVerification, and network by NetWorkConnect. Only then does it
 * post the address on a worker thread. The parsed reply is stored in the shared map field and read
 * back on the main thread through the Handler created in Init. The static instance field points at
 * the live screen while it exists.
 */
package com.dortalix.dunk.enter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dortalix.dunk.R;
import com.dortalix.dunk.json.Pass_thisJson;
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

public class Pass_this extends Activity {

	//返回键
	private ImageButton back = null;
	
	//输入框清空
	private Button email_cancel = null;
	
	//输入框
	private EditText email_edit = null;
	
	//下一步验证
	private Button pass_next = null;
	
	//progressDialog类
	private ProgressDialogShow progressDialogShow = null;
	
	//toast类
	private ToastShow toastShow = null;
	
	//请求相关
	//参数
	private List<NameValuePair> params = null;
	
	//Handler
	private Handler handler = null;
	
	//存放JSON解析之后的数据 - key:value type:<String,Object>
	private Map<String,Object> map = null;
	
	//Activity
	public static Pass_this instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_this);
		// Published before any other setup. onDestroy clears it only when finishing, so after a
		// recreation destroy it stays set until the new instance's onCreate overwrites it.
		instance = this;
		
		// Must run before the listeners are attached, since every view field is null until Init
		// fills it.
		Init();
		//设置监听
		back.setOnClickListener(new Click());
		// Click keeps no state of its own, so a separate instance per button behaves the same as a
		// shared one.
		email_cancel.setOnClickListener(new Click());
		pass_next.setOnClickListener(new Click());
	}
	
	//初始化
	public void Init() {
		//返回键
		back = (ImageButton) super.findViewById(R.id.back);
		
		//下一步验证
		pass_next = (Button) super.findViewById(R.id.pass_next);
		
		//输入框清空
		email_cancel = (Button) super.findViewById(R.id.email_cancel);
		
		//输入框
		email_edit = (EditText) super.findViewById(R.id.email_edit);
		
		//progressDialog类
		progressDialogShow = new ProgressDialogShow(this);
		
		//toast类
		toastShow = new ToastShow(this);
		
		//请求相关
		//参数
		params = new ArrayList<NameValuePair>();
		
		//Handler
		handler = new Handler();
	}
		
	@Override
    public void onDestroy() 
    {
        super.onDestroy();
        if(isFinishing()) instance = null;
    }
	//重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide animation as the back button. The method
		// returns false for every key.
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
				finish();//结束
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.email_cancel://输入框清空
				email_edit.setText("");
				break;
			case R.id.pass_next://下一步验证
				// Input is trimmed first, so a whitespace-only entry counts as empty. Each failed
				// check shows one toast and returns before any request or dialog is started.
				if (email_edit.getText().toString().trim().equals("")) {//先判断邮箱是否为空
					toastShow.setToastContent("邮箱不能为空！","short");//显示toast短时间
					return;
					
				}else if(new EmailVerification(email_edit.getText().toString().trim()).Is() == false){//再判断格式是否正确
					toastShow.setToastContent("邮箱格式不正确！","short");
					return;
					
				}else if(new NetWorkConnect(Pass_this.this).returnNet() == false){//再判断是否连接网络
					toastShow.setToastContent("请连接网络！","short");
					return;
				}else{
					//正确
					//清空参数
					params.clear();
					
					//填入参数
					final String email = email_edit.getText().toString().trim();
					params.add(new BasicNameValuePair("email", email));
					
					//显示ProgressDialog - 验证
					progressDialogShow.setProgressDialogContent("正在验证邮箱。。。");
					
					//开启子线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							//发送http post请求,返回http连接对象
							HttpPostReturn httpPostReturn = new HttpPostReturn(new ReturnIp().getIp() + "/user/ForgetPassword",params);
							
							if (httpPostReturn.returnHttpConnected()) {//连接成功
								//JSON解析
								map = new Pass_thisJson(new String(httpPostReturn.returnB())).parseJson();
								
								//发送消息
								handler.post(new Runnable() {
									@Override
									public void run() {
										//关闭ProgressDialog
										progressDialogShow.setProgressDialogDismiss();
										
										//判断
										if (map.get("status").toString().trim().equals("true")) {//邮箱验证成功
											//显示toast短时间
											toastShow.setToastContent("验证成功！","short");
											
											// The email that was sent and checked, whatever the
											// field holds now.
											Intent pas = new Intent(Pass_this.this,Pass_next.class);
											pas.putExtra("email", email);

											// This screen is not finished, so backing out of
											// Pass_next returns here with the field still filled.
											startActivity(pas);
											overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
										}else{//此邮箱尚未注册灌篮帐号或者尚未激活
											//显示toast长时间
											toastShow.setToastContent("此邮箱尚未注册灌篮帐号或者尚未激活！","long");
										}
									}
								});
							}else{//连接失败
								//发送消息
								handler.post(new Runnable() {
									@Override
									public void run() {
										//关闭ProgressDialog
										progressDialogShow.setProgressDialogDismiss();
										
										//提示
										toastShow.setToastContent("验证失败！","short");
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
