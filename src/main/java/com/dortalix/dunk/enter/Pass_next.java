/*
 * Runs the final password-reset step. It reads a verification code and a new password typed twice,
 * checks them on the device, then posts the email from the launching Intent, the code and the new
 * password to /user/ResetPasswordByEmailCode on a new thread. On a "true" status it stores the
 * returned user fields through SaveData and opens Information. It then finishes Login, Pass_this
 * and itself. As in Login, the worker writes the map field and posts to a Handler made on the UI
 * thread, which reads it.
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
import com.dortalix.dunk.json.Pass_nextJson;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.TimePatternCompile;
import com.dortalix.dunk.operation.ToastShow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Pass_next extends Activity {

    private ImageButton back = null;
    private Button pass_next,code_cancel,pass1_cancel,pass2_cancel;
    private EditText code_edit,pass1_edit,pass2_edit;

    /**
     * The Intent that started this screen, kept so its "email" extra can be read when the form is
     * submitted.
     */
    private Intent pass_this = null;
    private ProgressDialogShow progressDialogShow = null;
    private ToastShow toastShow = null;
    /**
     * Request body, emptied before each submit so only the three current pairs are sent.
     */
    private List<NameValuePair> params = null;
    private Handler handler = null;
    private Map<String,Object> map = null;

    private SaveData saveData = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_next);
        // Init looks up every view, so it must run before the listeners below are set.
        Init();
        back.setOnClickListener(new Click());
        pass_next.setOnClickListener(new Click());
        code_cancel.setOnClickListener(new Click());
        pass1_cancel.setOnClickListener(new Click());
        pass2_cancel.setOnClickListener(new Click());
    }
    public void Init(){
        back = (ImageButton)super.findViewById(R.id.back);
        pass_next = (Button)super.findViewById(R.id.pass_next);
        code_cancel = (Button)super.findViewById(R.id.code_cancel);
        pass1_cancel = (Button)super.findViewById(R.id.pass1_cancel);
        pass2_cancel = (Button)super.findViewById(R.id.pass2_cancel);
        code_edit = (EditText)super.findViewById(R.id.code_edit);
        pass1_edit = (EditText)super.findViewById(R.id.pass1_edit);
        pass2_edit = (EditText)super.findViewById(R.id.pass2_edit);
        pass_this = super.getIntent();
        progressDialogShow = new ProgressDialogShow(this);
        toastShow = new ToastShow(this);
        params = new ArrayList<>();
        handler = new Handler();
        saveData = new SaveData(this);
    }
    private class Click implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back://返回按钮
                    finish();
                    //启动动画
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.pass_next://下一步按钮
                    // Checks run in order: code present, then trimmed first password 6 to 16 long,
                    // then both passwords equal after trimming. For example "secret1" and "secret1
                    // " match, while "secret1" and "secret2" are rejected.
                    if(code_edit.getText().toString().trim().equals("")){
                        toastShow.setToastContent("请填写验证码！","short");
                    }else if(pass1_edit.getText().toString().trim().length()<6||pass1_edit.getText().toString().trim().length()>16){
                        toastShow.setToastContent("密码长度在6~16之间！","short");
                    }else if(!(pass1_edit.getText().toString().trim().equals(pass2_edit.getText().toString().trim()))){
                        toastShow.setToastContent("两次输入的密码不相同！","short");
                    }else{
                        // Without a network only a toast appears; no dialog opens and no thread
                        // starts.
                        if(!(new NetWorkConnect(Pass_next.this).returnNet())){
                            toastShow.setToastContent("请连接网络！","short");
                        }else{
                            params.clear();
                            // The email comes from the launching Intent, not from a field on this
                            // screen.
                            params.add(new BasicNameValuePair("email",pass_this.getStringExtra("email")));
                            params.add(new BasicNameValuePair("code",code_edit.getText().toString().trim()));
                            params.add(new BasicNameValuePair("newPassword",pass1_edit.getText().toString().trim()));
                            // The dialog opened here is closed by whichever Runnable the worker
                            // posts.
                            progressDialogShow.setProgressDialogContent("提交中。。。");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Address is the ReturnIp host followed by
                                    // "/user/ResetPasswordByEmailCode".
                                    HttpPostReturn httpPostReturn = new HttpPostReturn(new ReturnIp().getIp()+"/user/ResetPasswordByEmailCode",params);
                                    if(httpPostReturn.returnHttpConnected()){
                                        // Bytes are decoded with the platform default charset,
                                        // then parsed by Pass_nextJson into the shared map field.
                                        map = new Pass_nextJson(new String(httpPostReturn.returnB())).parseJson();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Dismissed before the status test, so both success
                                                // and failure close the dialog at this one point.
                                                progressDialogShow.setProgressDialogDismiss();
                                                //状态为true表示修改密码成功
                                                if(map.get("status").toString().trim().equals("true")){
                                                    toastShow.setToastContent("密码修改成功！","short");
                                                    //保存用户信息
                                                    saveData.setData("status",map.get("status").toString());
                                                    saveData.setData("Id",map.get("Id").toString());
                                                    saveData.setData("CreateTime",new TimePatternCompile(map.get("CreateTime").toString(),"long").getStr());
                                                    saveData.setData("HeadPic",map.get("HeadPic").toString());
                                                    saveData.setData("Integral",map.get("Integral").toString());
                                                    saveData.setData("UserName",map.get("UserName").toString());
                                                    saveData.setData("Email",map.get("Email").toString());
                                                    // Commit runs after every setData call and before
                                                    // Information opens.
                                                    saveData.commit();
                                                    //进入个人中心
                                                    Intent inf = new Intent(Pass_next.this,Information.class);
                                                    startActivity(inf);
                                                    overridePendingTransition(R.anim.down_to_up2,R.anim.down_to_up1);
                                                    // Closes the Login screen through the static set in
                                                    // its onCreate. Both statics are null once the
                                                    // process was restarted while this screen was away.
                                                    if(Login.instance != null) Login.instance.finish();
                                                    // Pass_this is closed through its own static only
                                                    // when that static is non-null, matching the Login
                                                    // check above.
                                                    if(Pass_this.instance != null) Pass_this.instance.finish();
                                                    // This screen is finished last, after the earlier
                                                    // screens, leaving Information on top.
                                                    finish();
                                                }else{//失败
                                                    // On a failed status the dialog is already closed,
                                                    // so only a toast asks the user to check the code.
                                                    toastShow.setToastContent("请核实验证码！","long");
                                                }
                                            }
                                        });
                                    }else{//url连接失败
                                        // Reached when the request could not connect; the dialog
                                        // is closed and a failure toast is shown on the UI thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialogShow.setProgressDialogDismiss();
                                                toastShow.setToastContent("提交失败！","short");
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
                case R.id.code_cancel://清除验证码
                    code_edit.setText("");
                    break;
                case R.id.pass1_cancel://清除密码1
                    pass1_edit.setText("");
                    break;
                case R.id.pass2_cancel://清除密码2
                    pass2_edit.setText("");
                    break;
            }
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    //返回按钮启动的动画效果
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key closes the screen with the same animation pair as the on-screen
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
        return false;
    }
}
