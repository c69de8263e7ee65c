/*
 * Form for changing the account password: current password, new password and its confirmation,
 * each with a button that clears its field. Submitting checks, in order, that the current password
 * is non-empty, the new one is 6 to 16 characters, both new entries match and a network is
 * available, showing a toast at the first failure. It then posts userId, password and newPassword
 * on a worker thread and reports the parsed status back on the main thread through the Handler. A
 * "true" status closes the screen; any other status is reported as a wrong current password.
 */
package com.dortalix.dunk.info;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dortalix.dunk.R;
import com.dortalix.dunk.json.Pass_changeJson;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.ToastShow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Pass_change extends Activity{
	private ImageButton back=null;
	private Button code_cancel,pass1_cancel,pass2_cancel,pass_ok=null;
	private EditText pass_edit,pass1_edit,pass2_edit=null;
	private ProgressDialogShow progressDialogShow=null;
	private ToastShow toastShow=null;
	private List<NameValuePair> params=null;
	private Handler handler=null;
	/**
	 * Assigned on the worker thread before the runnable that reads it is posted, so the main
	 * thread sees the parsed result.
	 */
	private Map<String, Object> map=null;
	private SaveData saveData=null;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_change);
        
        Init();
        
        // One listener class serves every button, dispatching on the view id.
        back.setOnClickListener(new Click());
        code_cancel.setOnClickListener(new Click());
        pass1_cancel.setOnClickListener(new Click());
        pass2_cancel.setOnClickListener(new Click());
        pass_ok.setOnClickListener(new Click());
    }
    
    public void Init() {
    	back=(ImageButton)super.findViewById(R.id.back);
    	code_cancel=(Button)super.findViewById(R.id.code_cancel);
    	pass1_cancel=(Button)super.findViewById(R.id.pass1_cancel);
    	pass2_cancel=(Button)super.findViewById(R.id.pass2_cancel);
    	pass_ok=(Button)super.findViewById(R.id.pass_ok);
    	pass_edit=(EditText)super.findViewById(R.id.pass_edit);
    	pass1_edit=(EditText)super.findViewById(R.id.pass1_edit);
    	pass2_edit=(EditText)super.findViewById(R.id.pass2_edit);
    	progressDialogShow=new ProgressDialogShow(this);
    	toastShow=new ToastShow(this);
    	params=new ArrayList<NameValuePair>();
    	handler=new Handler();
    	saveData=new SaveData(this);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
		// Back key finishes with the slide animation; false is returned for every key.
		if (key==KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return false;
	}
    
    private class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				Pass_change.this.finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.code_cancel:
				pass_edit.setText("");
				break;
			case R.id.pass1_cancel:
				pass1_edit.setText("");
				break;
			case R.id.pass2_cancel:
				pass2_edit.setText("");
				break;
			case R.id.pass_ok:
				// All three fields are compared after trim, so a password made only of spaces
				// counts as empty.
				if (pass_edit.getText().toString().trim().equals("")) {
					toastShow.setToastContent("请填写原始密码！", "short");
				}else {
					// Bounds are inclusive on the trimmed text: "abc123" (6 characters) passes, a
					// 17-character entry is rejected.
					if (pass1_edit.getText().toString().trim().length()>=6&&pass1_edit.getText().toString().trim().length()<=16) {
						// Trimmed comparison means "secret1 " and "secret1" count as the same new
						// password.
						if (pass1_edit.getText().toString().trim().equals(pass2_edit.getText().toString().trim())) {
							if (new NetWorkConnect(Pass_change.this).returnNet()) {
								// Cleared first so repeated submissions do not send duplicate
								// fields.
								params.clear();
								params.add(new BasicNameValuePair("userId", saveData.getData("Id")));
								params.add(new BasicNameValuePair("password",pass_edit.getText().toString().trim()));
								params.add(new BasicNameValuePair("newPassword",pass1_edit.getText().toString().trim()));
								progressDialogShow.setProgressDialogContent("提交中。。。");
								new Thread(new Runnable() {
									@Override
									public void run() {
										HttpPostReturn httpPostReturn=new HttpPostReturn(new ReturnIp().getIp()+"/user/ResetPassword", params);
										if (httpPostReturn.returnHttpConnected()) {
											map=new Pass_changeJson(new String(httpPostReturn.returnB())).parseJson();
											handler.post(new Runnable() {
												@Override
												public void run() {
													progressDialogShow.setProgressDialogDismiss();
													// Any status other than a trimmed "true" is shown as
													// an incorrect current password.
													if (map.get("status").toString().trim().equals("true")) {
														toastShow.setToastContent("密码修改成功！", "short");
														// Closes without overridePendingTransition, so the
														// default exit transition is used.
														Pass_change.this.finish();
													}else {
														toastShow.setToastContent("原始密码不正确！", "long");
													}
												}
											});
										}else {
											// Reached when the connection fails; the parsed map is
											// left unchanged and only a failure toast is shown.
											handler.post(new Runnable() {
												@Override
												public void run() {
													progressDialogShow.setProgressDialogDismiss();
													toastShow.setToastContent("提交失败！", "short");
												}
											});
										}
										
									}
								}).start();
							}else {
								toastShow.setToastContent("请连接网络！", "short");
							}
						}else {
							toastShow.setToastContent("两次输入的密码不相同！", "short");
						}
	        		}else {
	        			toastShow.setToastContent("密码长度在6~16之间！", "short");
	        		}
				}
				
				break;
			default:
				break;
			}
		}
	}
}
