/*
 * Runs the login screen. It checks the nickname and password on the device, then posts them to the
 * server's /user/login path on a new thread. On a "true" status it stores the returned user fields
 * through SaveData and refreshes the collect and praise flags of whichever article section
 * ArticleId marks as current. It then opens Information and closes itself. Network work runs off
 * the UI thread, and results come back through the Handler made in Init, carried in the map field
 * that the worker writes before posting. Init must run before any listener is attached.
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
import com.dortalix.dunk.json.ArticleJson;
import com.dortalix.dunk.json.LoginJson;
import com.dortalix.dunk.operation.ArticleId;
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

public class Login extends Activity {

    /**
     * Set in onCreate and cleared when this screen finishes. Pass_next uses it to close this
     * screen after a password reset.
     */
    public static Login instance = null;

    private ImageButton back = null;
    private Button bottom_but,forget_passWord,login_but,name_but,pass_but;
    private EditText name_edit,pass_edit;
    private ToastShow toastShow = null;
    private ProgressDialogShow progressDialogShow = null;

    /**
     * Body of the login request, emptied and refilled on each valid click so earlier username and
     * password pairs are not sent again.
     */
    private List<NameValuePair> params = null;
    /**
     * pH, pS, pO and pG each hold the request body for one article section, keyed by the letters
     * "h", "s", "o" and "g" that refreshArticle switches on.
     */
    private List<NameValuePair> pH = null;
    private List<NameValuePair> pS = null;
    private List<NameValuePair> pO = null;
    private List<NameValuePair> pG = null;

    /**
     * Created in Init, which runs from onCreate on the UI thread, so Runnables posted to it run
     * there and may touch views and dialogs.
     */
    private Handler handler = null;
    /**
     * Written by the login worker thread and read only inside the Runnable that the same thread
     * posts right after the write.
     */
    private Map<String,Object> map = null;
    private SaveData saveData = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        instance = this;
        // Every view field is null until Init runs findViewById, so the listener calls below must
        // come after it.
        Init();

        // Each button gets its own Click; they keep no state and tell the buttons apart only by
        // view id.
        back.setOnClickListener(new Click());
        bottom_but.setOnClickListener(new Click());
        forget_passWord.setOnClickListener(new Click());
        login_but.setOnClickListener(new Click());
        name_but.setOnClickListener(new Click());
        pass_but.setOnClickListener(new Click());
    }
    public void Init(){
        back = (ImageButton)super.findViewById(R.id.back);
        bottom_but = (Button)super.findViewById(R.id.bottom_but);
        forget_passWord = (Button)super.findViewById(R.id.forget_passWord);
        login_but = (Button)super.findViewById(R.id.login_but);
        name_edit = (EditText)super.findViewById(R.id.name_edit);
        pass_edit = (EditText)super.findViewById(R.id.pass_edit);
        name_but = (Button)super.findViewById(R.id.name_but);
        pass_but = (Button)super.findViewById(R.id.pass_but);

        params = new ArrayList<>();
        pH = new ArrayList<>();
        pS = new ArrayList<>();
        pO = new ArrayList<>();
        pG = new ArrayList<>();
        toastShow = new ToastShow(this);
        progressDialogShow = new ProgressDialogShow(this);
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
                case R.id.bottom_but://前往注册界面
                    Intent reg = new Intent(Login.this,Registration.class);
                    startActivity(reg);
                    //启动动画
                    overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
                    break;
                case R.id.name_but://清除昵称
                    name_edit.setText("");
                    break;
                case R.id.pass_but://清除密码
                    pass_edit.setText("");
                    break;
                case R.id.login_but://登录点击
                    // Checks run in order: empty nickname first, then trimmed password length, 6
                    // to 16 inclusive. For example "abcde" (5) is rejected, "abcdef" (6) passes,
                    // and " abcde " trims to 5 and is rejected.
                    if(name_edit.getText().toString().trim().equals("")){
                        toastShow.setToastContent("用户昵称不能为空！","short");
                    }else if(pass_edit.getText().toString().trim().length()<6||pass_edit.getText().toString().trim().length()>16){
                        toastShow.setToastContent("密码长度在6~16之间！","short");
                    }else{
                        // Connectivity is checked before anything is built, so an offline tap
                        // shows only a toast and no progress dialog.
                        if(!(new NetWorkConnect(Login.this).returnNet())){
                            toastShow.setToastContent("请连接网络！","short");
                        }else{
                            params.clear();
                            params.add(new BasicNameValuePair("username",name_edit.getText().toString().trim()));
                            params.add(new BasicNameValuePair("password",pass_edit.getText().toString().trim()));//密码
                            // The dialog is shown before the thread starts; each posted Runnable
                            // below dismisses it on its own branch.
                            progressDialogShow.setProgressDialogContent("登录中。。。");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Address is the ReturnIp host followed by "/user/login", sent
                                    // with the params pairs built above.
                                    HttpPostReturn httpPostReturn = new HttpPostReturn(new ReturnIp().getIp()+"/user/login",params);
                                    if(httpPostReturn.returnHttpConnected()){
                                        // The response bytes become a String through the platform
                                        // default charset before LoginJson parses them into map.
                                        map = new LoginJson(new String(httpPostReturn.returnB())).parseJson();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //状态为true表示登录成功
                                                if(map.get("status").toString().trim().equals("true")){
                                                    toastShow.setToastContent("登录成功！","short");
                                                    //保存用户信息
                                                    saveData.setData("status",map.get("status").toString());
                                                    saveData.setData("Id",map.get("Id").toString());
                                                    // CreateTime is reformatted by TimePatternCompile in
                                                    // "long" mode before it is saved, not stored as
                                                    // received.
                                                    saveData.setData("CreateTime",new TimePatternCompile(map.get("CreateTime").toString(),"long").getStr());
                                                    saveData.setData("HeadPic",map.get("HeadPic").toString());
                                                    saveData.setData("Integral",map.get("Integral").toString());
                                                    saveData.setData("UserName",map.get("UserName").toString());
                                                    saveData.setData("Email",map.get("Email").toString());
                                                    saveData.setData("Status",map.get("Status").toString());
                                                    // Commit follows every setData call; the section
                                                    // branches below read the new "Id" back through
                                                    // saveData.getData.
                                                    saveData.commit();
                                                    //刷新到之前的数据
                                                    if(ArticleId.getNow().equals("h")) {
                                                        pH.clear();
                                                        pH.add(new BasicNameValuePair("id", ArticleId.getHeadLines()));
                                                        pH.add(new BasicNameValuePair("userId", saveData.getData("Id")));
                                                        refreshArticle("h");
                                                    }
                                                    if(ArticleId.getNow().equals("s")) {
                                                        pS.clear();
                                                        pS.add(new BasicNameValuePair("id", ArticleId.getSuperior()));
                                                        pS.add(new BasicNameValuePair("userId", saveData.getData("Id")));
                                                        refreshArticle("s");
                                                    }
                                                    if(ArticleId.getNow().equals("o")) {
                                                        pO.clear();
                                                        pO.add(new BasicNameValuePair("id", ArticleId.getOpinion()));
                                                        pO.add(new BasicNameValuePair("userId", saveData.getData("Id")));
                                                        refreshArticle("o");
                                                    }
                                                    if(ArticleId.getNow().equals("g")) {
                                                        pG.clear();
                                                        pG.add(new BasicNameValuePair("id", ArticleId.getGoods()));
                                                        pG.add(new BasicNameValuePair("userId", saveData.getData("Id")));
                                                        refreshArticle("g");
                                                    }
                                                    // refreshArticle runs on its own thread and is not awaited,
                                                    // so Information can open before the flags are
                                                    // updated.
                                                    progressDialogShow.setProgressDialogDismiss();
                                                    //进入个人中心
                                                    Intent info = new Intent(Login.this,Information.class);
                                                    startActivity(info);
                                                    overridePendingTransition(R.anim.down_to_up2,R.anim.down_to_up1);
                                                    // Finishing after startActivity lets Information
                                                    // take this screen's place in the back stack.
                                                    finish();
                                                }else{//失败
                                                    // A reply that arrives but has no "true" status
                                                    // closes the dialog and reports a wrong username or
                                                    // password.
                                                    progressDialogShow.setProgressDialogDismiss();
                                                    toastShow.setToastContent("用户名或密码不正确！","long");
                                                }
                                            }
                                        });
                                    }else{//url连接失败
                                        // Reached when returnHttpConnected is false; no map is
                                        // parsed, and the dialog is closed on the UI thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialogShow.setProgressDialogDismiss();
                                                toastShow.setToastContent("登录失败！","short");
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
                case R.id.forget_passWord://忘记密码
                    // Login stays open under the password-reset screens; Pass_next later closes it
                    // through the static instance.
                    Intent pas = new Intent(Login.this,Pass_this.class);
                    startActivity(pas);
                    overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
                    break;
            }
        }
    }
    /**
     * Picks the list that matches the section letter and posts it to /Article/GetByIdAndUserId on
     * a new thread. On a "true" status it writes IsCollect and IsPraise back into ArticleId for
     * that section, keeping the id from that section's getter. It touches no views.
     */
    public void refreshArticle(final String str){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPostReturn httpPostReturn = null;
                if(str.equals("h")) {
                    httpPostReturn = new HttpPostReturn(new ReturnIp().getIp() + "/Article/GetByIdAndUserId", pH);
                }else if(str.equals("s")) {
                    httpPostReturn = new HttpPostReturn(new ReturnIp().getIp() + "/Article/GetByIdAndUserId", pS);
                }else if(str.equals("o")) {
                    httpPostReturn = new HttpPostReturn(new ReturnIp().getIp() + "/Article/GetByIdAndUserId", pO);
                }else if(str.equals("g")){
                    httpPostReturn = new HttpPostReturn(new ReturnIp().getIp() + "/Article/GetByIdAndUserId", pG);

                }
                if (httpPostReturn.returnHttpConnected()) {
                    // This local map hides the login field, so the article reply never overwrites
                    // the login result.
                    Map<String, Object> map = new ArticleJson(new String(httpPostReturn.returnB())).parseJson();
                    if (map.get("status").toString().equals("true")) {
                        if(str.equals("h")){
                            // Boolean.parseBoolean yields true only for "true" in any letter case,
                            // so any other text stores false.
                            ArticleId.setHeadLines(ArticleId.getHeadLines(), Boolean.parseBoolean(map.get("IsCollect").toString()), Boolean.parseBoolean(map.get("IsPraise").toString()));
                        }else if(str.equals("s")){
                            ArticleId.setSuperior(ArticleId.getSuperior(), Boolean.parseBoolean(map.get("IsCollect").toString()), Boolean.parseBoolean(map.get("IsPraise").toString()));
                        }else if(str.equals("o")){
                            ArticleId.setOpinion(ArticleId.getOpinion(), Boolean.parseBoolean(map.get("IsCollect").toString()), Boolean.parseBoolean(map.get("IsPraise").toString()));
                        }else if(str.equals("g")){
                            ArticleId.setGoods(ArticleId.getGoods(), Boolean.parseBoolean(map.get("IsCollect").toString()), Boolean.parseBoolean(map.get("IsPraise").toString()));
                        }
                    }
                }
            }
        }).start();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // isFinishing tells a real close apart from a recreation; a recreated screen sets instance
        // again in its own onCreate.
        if(isFinishing()) instance = null;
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
