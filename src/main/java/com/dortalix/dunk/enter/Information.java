/*
 * Shows the signed-in user's profile screen (name, points, avatar) and links to the points,
 * collection, cart and password screens. onCreate reads stored user data, then getHeadPic and
 * getIntegral each start a worker thread for an HTTP GET and hand results back to the main thread
 * through the shared Handler. Changing the avatar goes camera (request 1) or gallery (request 2),
 * then crop (request 0), then getCircleBitmap, then commitBitmap's two chained POSTs. The fields
 * file, fileName, time, params, map and bitmap are shared between Click, onActivityResult and the
 * worker threads, so startCut must have set fileName before onActivityResult(0) and commitBitmap
 * read it. Logging out clears the stored data and opens the login screen.
 */
package com.dortalix.dunk.enter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.info.Collection;
import com.dortalix.dunk.info.Guess;
import com.dortalix.dunk.info.Pass_change;
import com.dortalix.dunk.info.Shop;
import com.dortalix.dunk.json.HeadSetJson;
import com.dortalix.dunk.json.InformationCodeJson;
import com.dortalix.dunk.json.InformationJson;
import com.dortalix.dunk.operation.ArticleId;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.ToastShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Information extends Activity {
	private ImageButton back = null;// 点击返回
	private Button login_head = null;// 点击更换头像
	private Button bottom_but = null;// 点击退出当前账号
	private RelativeLayout money_layout = null;// 竞猜币layout
	private RelativeLayout suo_layout = null;// 密码锁layout
	private TextView name = null;// 用户名
	private SaveData saveData = null;// 从sharedpreferences存取相应用户信息
	private RelativeLayout have_layout = null, shop_layout = null;// 点击我的收藏与我的购物车
	private Button take = null, picture = null, cancel = null;// 更换用户头像时的拍照，相册，取消三个button
	private ImageView head_ts = null;// 提示点击头像更换用户头像的imageview
	private LinearLayout dialog_layout = null;// 点击头像出现的dialog
	private TextView integral = null;// 点击头像出现的dialog下面一行的积分
	/**
	 * Set by the camera click for the photo and again by startCut for the crop output;
	 * onActivityResult(1) reads the camera value.
	 */
	private File file = null;// 拍照或者相册或者剪切的临时文件
	/**
	 * Only startCut assigns it; onActivityResult(0) decodes it and commitBitmap sends it as the
	 * "pic" value.
	 */
	private String fileName;// 要上传的文件路径
	private ToastShow toastShow = null;// 自定义Toast类
	private ProgressDialogShow progressDialogShow = null;// 自定义ProgressDialog类
	private Handler handler = null;// 异步处理
	/**
	 * getCircleBitmap reassigns output and headShadow on every call, so they hold its latest
	 * result, and headPic or bitmap may refer to the same object as output.
	 */
	private Bitmap headPic = null, output = null, headShadow = null;// 要显示的头像，裁剪的处理后的头像，裁剪的圆
	private Bitmap bitmap;// 裁剪处理后的头像bitmap
	/**
	 * Reused by both POSTs in commitBitmap and cleared before each.
	 */
	private List<NameValuePair> params = null;// post请求要提交的参数
	/**
	 * Written on the worker thread and read again in the posted Runnable for "HeadPic".
	 */
	private Map<String, Object> map = null;// post请求返回的结果解析后 的map
	private String time = null;// 当前系统时间
	private Map<String, Object> map2 = null;// 同上

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Init, because Init looks up every view by id.
		setContentView(R.layout.activity_information);
		Init();
		name.setText(saveData.getData("UserName"));
		// The hint stays visible unless the stored value is exactly "false"; commitBitmap writes
		// "false" after the first successful avatar change.
		if (saveData.getData("headIsFirst").equals("false")) {
			head_ts.setVisibility(View.INVISIBLE);
		} else {
			head_ts.setVisibility((View.VISIBLE));
		}
		// Both calls return at once and finish on their own threads, so the avatar and the points
		// can arrive in either order.
		getHeadPic();
		getIntegral();
		// Click keeps no state and switches on the view id, so each view can get its own instance.
		back.setOnClickListener(new Click());
		login_head.setOnClickListener(new Click());
		bottom_but.setOnClickListener(new Click());
		money_layout.setOnClickListener(new Click());
		have_layout.setOnClickListener(new Click());
		shop_layout.setOnClickListener(new Click());
		suo_layout.setOnClickListener(new Click());
		take.setOnClickListener(new Click());
		picture.setOnClickListener(new Click());
		cancel.setOnClickListener(new Click());
		dialog_layout.setOnClickListener(new Click());

	}

	// 初始化控件与操作对象
	public void Init() {
		back = (ImageButton) super.findViewById(R.id.back);
		login_head = (Button) super.findViewById(R.id.login_head);
		bottom_but = (Button) super.findViewById(R.id.bottom_but);
		money_layout = (RelativeLayout) super.findViewById(R.id.money_layout);
		have_layout = (RelativeLayout) super.findViewById(R.id.have_layout);
		shop_layout = (RelativeLayout) super.findViewById(R.id.shop_layout);
		suo_layout = (RelativeLayout) super.findViewById(R.id.suo_layout);
		name = (TextView) super.findViewById(R.id.name);
		integral = (TextView) super.findViewById(R.id.integral);
		saveData = new SaveData(this);
		take = (Button) super.findViewById(R.id.take);
		picture = (Button) super.findViewById(R.id.picture);
		cancel = (Button) super.findViewById(R.id.cancel);
		head_ts = (ImageView) super.findViewById(R.id.head_ts);
		dialog_layout = (LinearLayout) super.findViewById(R.id.dialog_layout);
		// Hidden at start; onKeyDown and Click use GONE against VISIBLE to tell whether the picker
		// is open.
		dialog_layout.setVisibility(View.GONE);
		toastShow = new ToastShow(this);
		progressDialogShow = new ProgressDialogShow(this);
		// Created on the main thread, so it is bound to the main looper and posted Runnables may
		// touch views.
		handler = new Handler();
		params = new ArrayList<NameValuePair>();
	}

	// 获取用户积分
	public void getIntegral() {
		// The network call runs off the main thread; every view or toast update goes through
		// handler.post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request URL is the server base, then the path, then the stored user "Id".
				HttpGetReturn httpGetReturn = new HttpGetReturn(
						new ReturnIp().getIp() + "/User/Information?userId="
								+ saveData.getData("Id"));
				if (httpGetReturn.returnHttpConnected()) {
					// This local map shadows the field of the same name.
					final Map<String, Object> map = new InformationCodeJson(
							new String(httpGetReturn.returnB())).parseJson();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The status is trimmed and compared with "true"; only then are
							// Integral and Status stored and committed before the label is
							// refreshed from the store.
							if (map.get("status").toString().trim()
									.equals("true")) {
								saveData.setData("Integral", map.get("Integral")
										.toString());
								saveData.setData("Status",
										map.get("Status").toString());
								saveData.commit();
								integral.setText("积分: "
										+ saveData.getData("Integral"));
							} else {
								toastShow.setToastContent("积分获取失败！", "short");
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							toastShow.setToastContent("服务器连接失败！", "short");
						}
					});
				}
			}
		}).start();
	}

	// 获得转圈后的Bitmap
	public void getHeadPic() {
		// The string "null" stored under HeadPic means no avatar, and nothing is fetched then.
		if (!saveData.getData("HeadPic").equals("null")) {
			if (!new NetWorkConnect(this).returnNet()) {
				toastShow.setToastContent("请连接网络！", "short");
			} else {
				progressDialogShow.setProgressDialogContent("网络连接中。。。");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The stored HeadPic is a path that is appended to the server base.
						HttpGetReturn httpGetReturn = new HttpGetReturn(
								new ReturnIp().getIp()
										+ saveData.getData("HeadPic"));
						if (httpGetReturn.returnHttpConnected()) {
							// Decoding and rounding run on the worker thread; only the drawable
							// assignment runs on the main thread.
							headPic = getCircleBitmap(BitmapFactory
									.decodeByteArray(httpGetReturn.returnB(), 0,
											httpGetReturn.returnB().length));
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialogShow
											.setProgressDialogDismiss();
									login_head
											.setBackgroundDrawable(new BitmapDrawable(
													headPic));
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialogShow
											.setProgressDialogDismiss();
									toastShow.setToastContent("服务器连接失败！",
											"short");
								}
							});
						}
					}
				}).start();
			}
		}
	}

	// 拍照或者相册完成时，调用剪切
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes: 1 is the camera, 2 is the gallery, and both lead to startCut, whose result comes
		// back as 0.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The crop tool wrote its output to fileName, so the image is read from disk, made
			// round, then uploaded.
			bitmap = getCircleBitmap(BitmapFactory.decodeFile(fileName));
			commitBitmap();
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The camera wrote to the file chosen in the take click.
			this.startCut(Uri.fromFile(file));
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// The gallery returns the picked image's Uri in the result Intent.
			startCut(data.getData());
		}
	}

	// 剪切
	public void startCut(Uri uri) {
		// Asks for a square (1:1) crop scaled to 300 by 300 and written to a file instead of being
		// returned in the Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		// Each crop gets a new timestamp path, so fileName points at this crop's output when
		// result 0 arrives.
		time = String.valueOf(System.currentTimeMillis());
		fileName = Environment.getExternalStorageDirectory().getPath()
				+ "/DCIM/Camera/" + time + ".png";
		file = new File(fileName);
		// The cropper writes to this path, so the folder must exist, as for the camera.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		this.startActivityForResult(intent, 0);
	}

	// 调用将剪切完的bitmap进行圆形bitmap处理
	public Bitmap getCircleBitmap(Bitmap bitmap) {
		// The output has the input's size, but the drawing below uses the width for both sides; a
		// 300 by 300 crop gives a circle centred at (150,150) with radius 148.
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		headShadow = BitmapFactory.decodeResource(super.getResources(),
				R.drawable.head_shadow);
		Canvas canvas = new Canvas(output);
		int color = 0xff424242;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent, so pixels outside the circle stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		int x = bitmap.getWidth();
		// Radius x/2 - 2 leaves a 2-pixel margin inside the edge.
		canvas.drawCircle(x / 2, x / 2, x / 2 - 2, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, which clips the photo to the
		// circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect scales the whole image into the x-by-x square.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, x, x), paint);
		Paint p2 = new Paint();
		p2.setAntiAlias(true);
		// The shadow overlay is stretched over the same square with a plain paint, so it sits on
		// top of the round photo.
		canvas.drawBitmap(headShadow, null, new Rect(0, 0, x, x), p2);
		return output;
	}

	// 将之前处理好的bitmap在此提交
	public void commitBitmap() {
		if (!new NetWorkConnect(this).returnNet()) {
			toastShow.setToastContent("请连接网络！", "short");
		} else {
			// The first POST sends only "pic" with the local file path.
			params.clear();
			params.add(new BasicNameValuePair("pic", fileName));
			progressDialogShow.setProgressDialogContent("头像提交中。。。");
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpPostReturn httpPostReturn = new HttpPostReturn(
							new ReturnIp().getIp() + "/upload/image", params);
					// The second POST runs only after the upload status is "true" and uses the
					// returned HeadPic as picUrl.
					if (httpPostReturn.returnHttpConnected()) {
						map = new InformationJson(new String(httpPostReturn
								.returnB())).parseJson();
						if (map.get("status").toString().trim().equals("true")) {
							params.clear();
							params.add(new BasicNameValuePair("userId",
									saveData.getData("Id")));
							params.add(new BasicNameValuePair("picUrl", map
									.get("HeadPic").toString()));
							HttpPostReturn httpSetHead = new HttpPostReturn(
									new ReturnIp().getIp() + "/User/SetHead",
									params);
							if (httpSetHead.returnHttpConnected()) {
								// Kept in a field so the posted Runnable can read it.
								map2 = new HeadSetJson(new String(httpSetHead
										.returnB())).parseJson();
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialogShow
												.setProgressDialogDismiss();
										// Unlike the upload status, this status is compared
										// without trimming.
										if (map2.get("status").toString()
												.equals("true")) {
											toastShow.setToastContent("头像设置成功！",
													"short");
											// Storing the server path lets getHeadPic load the new
											// avatar on later visits.
											saveData.setData("HeadPic", map
													.get("HeadPic").toString());
											saveData.commit();
											// Shows the bitmap rounded in onActivityResult, not a
											// fresh download.
											login_head
													.setBackgroundDrawable(new BitmapDrawable(
															bitmap));
											if (!saveData.getData(
													"headIsFirst").equals(
													"false")) {
												saveData.setData(
														"headIsFirst", "false");
												saveData.commit();
												head_ts.setVisibility(View.INVISIBLE);
											}
										} else {
											toastShow.setToastContent("头像设置失败！",
													"short");
										}
									}
								});
							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialogShow
												.setProgressDialogDismiss();
										toastShow.setToastContent("服务器连接失败！",
												"short");
									}
								});
							}

						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialogShow
											.setProgressDialogDismiss();
									toastShow.setToastContent("头像设置失败！", "short");
								}
							});
						}

					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialogShow.setProgressDialogDismiss();
								toastShow.setToastContent("服务器连接失败！", "short");
							}
						});
					}

				}
			}).start();
		}
	}

	// 获得焦点更新积分
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and on each return, showing the stored value; getIntegral refreshes
		// it when its request finishes.
		integral.setText("积分: " + saveData.getData("Integral"));
	}

	// 销毁时销毁所用的图片资源
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each bitmap field is recycled if set; output may be the same object as headPic or
		// bitmap.
		if (headPic != null) {
			headPic.recycle();
		}
		if (output != null) {
			output.recycle();
		}
		if (headShadow != null) {
			headShadow.recycle();
		}
		if(bitmap!=null){
			bitmap.recycle();
		}
	}

	// 重写onKeyDown方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the picker if it is open and only finishes the screen when it is
		// already hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(dialog_layout.getVisibility()==View.GONE){
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}else{
				dialog_layout.setVisibility(View.GONE);
			}
		}
		// False is returned for every key, including back.
		return false;
	}

	// 自定义的 点击监听类
	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Stays null for cases that do not navigate, so the check after the switch skips them.
			Intent intent = null;// 跳转至的Activity的Intent对象
			switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.take:
				// The photo is written to file, and result 1 hands it to startCut.
				Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				time = String.valueOf(System.currentTimeMillis());
				file = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/DCIM/Camera/" + time + ".png");
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(cam, 1);
				dialog_layout.setVisibility(View.GONE);
				break;
			case R.id.picture:
				Intent pic = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pic.setType("image/*");
				startActivityForResult(pic, 2);
				dialog_layout.setVisibility(View.GONE);
				break;
			case R.id.cancel:
				dialog_layout.setVisibility(View.GONE);
				break;
			case R.id.login_head:
				dialog_layout.setVisibility(View.VISIBLE);
				break;
			case R.id.money_layout:
				intent = new Intent(Information.this, Guess.class);
				break;
			case R.id.have_layout:
				intent = new Intent(Information.this, Collection.class);
				break;
			case R.id.shop_layout:
				intent = new Intent(Information.this, Shop.class);
				break;
			case R.id.suo_layout:
				intent = new Intent(Information.this, Pass_change.class);
				break;
			case R.id.bottom_but:
				// The store is cleared and committed first, so "tishi" is the only key written
				// after logout.
				saveData.clear();
				saveData.commit();
				saveData.setData("tishi", "true");
				saveData.commit();
				// Each ArticleId setter gets its current value back with both flags set to false.
				ArticleId.setHeadLines(ArticleId.getHeadLines(),false, false);
				ArticleId.setSuperior(ArticleId.getSuperior(),false, false);
				ArticleId.setOpinion(ArticleId.getOpinion(),false, false);
				ArticleId.setGoods(ArticleId.getGoods(),false, false);
				// Logout starts Login itself with its own animation; the check after the switch
				// excludes bottom_but so Login is not started twice.
				intent = new Intent(Information.this, Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				finish();
				break;
			case R.id.dialog_layout:
				dialog_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Only the four menu entries reach here with an intent, and they open with the
			// right-to-left animation.
			if (intent != null&&v.getId()!=R.id.bottom_but) {
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);
			}

		}

	}
}
