/*
 * Hosts a form for publishing a paid red-envelope message, with keywords, amount, count, target
 * cities, start time and rich-text content with inline images. Taps go through onClick, which
 * either validates the form and starts SubmitThread or opens a picker activity. Picker replies
 * return to onActivityResult, keyed by request code: 1 for date, 2 for cities, 13 for gallery, 15
 * for camera and 12 for crop. A picked or captured image is cropped, uploaded as Base64 on a
 * worker thread, and its URL is handed to handler, which inserts it into the editor on the main
 * thread. A non-zero receive_id extra switches to a reduced mode that hides and skips the count,
 * city and start-time fields.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.tool.City;
import com.ralvator.tool.CitySelect2Activity;
import com.ralvator.tool.DatePickActivitysfm;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.RichTextEditor.InterceptLinearLayout;
import com.ralvator.tool.RichTextEditor.RichTextEditor;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.CustomScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class redMsg extends SwipeBackActivity implements View.OnClickListener {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_msg);
		// Publishes the most recently created instance through the static field; nothing in this
		// class clears it.
		instance = this;
		et_address0 = (TextView) findViewById(R.id.et_address0);
		et_keywords = (EditText) findViewById(R.id.et_keywords);
		et_money = (EditText) findViewById(R.id.et_money);
		et_number = (EditText) findViewById(R.id.et_number);
		et_address = (EditText) findViewById(R.id.et_address);
		et_address.setClickable(true);
		et_address.setOnClickListener(this);
		et_startTime = (EditText) findViewById(R.id.et_startTime);
		et_startTime.setOnClickListener(this);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);
		ed_richText = (RichTextEditor) findViewById(R.id.ed_richText);
		ed_richText.setClickable(true);
		ed_richText.setOnClickListener(this);
		line_addImg = (LinearLayout) findViewById(R.id.line_addImg);
		line_rootView = (LinearLayout) findViewById(R.id.line_rootView);
		line_intercept = (InterceptLinearLayout) findViewById(R.id.line_intercept);
		first_scroll = (ScrollView) findViewById(R.id.first_scroll);
		child_scroll = (CustomScrollView) findViewById(R.id.child_scroll);
		// Gives the inner CustomScrollView a reference to the outer ScrollView so the two nested
		// scroll containers can coordinate; both must already be looked up.
		child_scroll.parentScrollView = first_scroll;
		// initRichEdit reads line_addImg and ed_richText, so it has to run after they are assigned
		// above.
		initRichEdit();
		System.out.println("userInfoActivity 初始化完毕");
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra yields 0, which means the full form; any non-zero id selects the
			// reduced mode that onClick and SubmitThread check again.
			receive_id = intent.getIntExtra("receive_id", 0);
			System.out.println("receive_id=" + receive_id);
			if (StringUtil.isNotNull(receive_id) && !receive_id.equals(0)) {// 界面元素隐藏，不需要
				RelativeLayout lay_number = (RelativeLayout) this
						.findViewById(R.id.lay_number);
				lay_number.setVisibility(View.GONE);
				RelativeLayout lay_address = (RelativeLayout) this
						.findViewById(R.id.lay_address);
				lay_address.setVisibility(View.GONE);
				RelativeLayout lay_startTime = (RelativeLayout) this
						.findViewById(R.id.lay_startTime);
				lay_startTime.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Wires the gallery and camera buttons inside the image bar to onClick, and makes a tap on the
	 * editor's layout reveal that bar and record the touch in isEditTouch.
	 */
	private void initRichEdit() {
		Button img_addPicture = (Button) line_addImg
				.findViewById(R.id.img_addPicture);
		img_addPicture.setOnClickListener(this);
		Button img_takePicture = (Button) line_addImg
				.findViewById(R.id.img_takePicture);
		img_takePicture.setOnClickListener(this);
		ed_richText.setLayoutClickListener(new RichTextEditor.LayoutClickListener() {
			@Override
			public void layoutClick() {
				isEditTouch = true;
				line_addImg.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bak_btn:
			this.finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_submit:
			// While a submission is still running, a second tap does nothing, so the same form
			// cannot be posted twice at once.
			if (submitThread != null && submitThread.isAlive()) {
				break;
			}
			System.out.println("文本框信息:" + ed_richText.getRichEditString());
			// The logged-in check reads user_id from the private "user" preferences; 0, the
			// default when the key is absent, counts as not logged in.
			SharedPreferences userSP = this.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			Integer sp_user_id = userSP.getInt("user_id", 0);
			String keywords = et_keywords.getText().toString();
			String money = et_money.getText().toString();
			String content = ed_richText.getRichEditString();
			String number = et_number.getText().toString();
			// The city value comes from et_address0, the display field that onActivityResult fills
			// with province-city pairs, not from the editable et_address.
			String address = et_address0.getText().toString();
			String startTime = et_startTime.getText().toString();
			if (StringUtil.isNotNull(sp_user_id) && !sp_user_id.equals(0)) {// 如果已经登陆
				// Reduced mode requires only keywords and amount; the rich-text content may be
				// empty here, unlike in the full mode below.
				if (StringUtil.isNotNull(receive_id) && !receive_id.equals(0)) {
					if (StringUtil.isNull(keywords)) {
						Toast.makeText(redMsg.this, "请输入目的关键字",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtil.isNull(money)) {
						Toast.makeText(redMsg.this, "请输入红包金额",
								Toast.LENGTH_SHORT).show();
						break;
					}
					submitThread = new SubmitThread();
					submitThread.start();
				} else {
					// Full mode checks fields in form order and stops at the first empty one,
					// showing only its prompt; for example, a blank amount and a blank count show
					// just the amount prompt.
					if (StringUtil.isNull(keywords)) {
						Toast.makeText(redMsg.this, "请输入目的关键字",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtil.isNull(money)) {
						Toast.makeText(redMsg.this, "请输入红包金额",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtil.isNull(number)) {
						Toast.makeText(redMsg.this, "请输入红包个数",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtil.isNull(address)) {
						Toast.makeText(redMsg.this, "请输入发布城市",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtil.isNull(startTime)) {
						Toast.makeText(redMsg.this, "请输入开抢时间",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtil.isNull(content)) {
						Toast.makeText(redMsg.this, "请输入信息内容",
								Toast.LENGTH_SHORT).show();
						break;
					}
					submitThread = new SubmitThread();
					submitThread.start();
				}
			} else {// 没登陆
				Toast.makeText(redMsg.this, "请先登录!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.et_address:
			Intent intent0 = new Intent(this, CitySelect2Activity.class);// 下一步选择城市
			// Passes the current selection, which is null before the first choice; the reply
			// arrives under request code 2.
			intent0.putExtra("toCitys", toCitys);
			startActivityForResult(intent0, 2);
			break;
		case R.id.ed_richText:
			Toast.makeText(redMsg.this, "请先登录333!", Toast.LENGTH_SHORT).show();
			break;
		case R.id.img_addPicture:
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");// 相片类型
			// The gallery pick returns under request 13, whose branch sends the picked Uri on to
			// cropping.
			startActivityForResult(intent, 13);
			break;
		case R.id.img_takePicture:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// When storage is mounted, the camera is told to write to DCIM/image.jpg, the same
			// path that the request 15 branch rebuilds on return; otherwise no output path is
			// given.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可以用，可用进行存储
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
			}
			startActivityForResult(intent, 15);
			break;
		case R.id.et_startTime:
			// The current text is passed as the initial date; the chosen value returns under
			// request code 1 in the "date" extra.
			intent = new Intent(this, DatePickActivitysfm.class);
			intent.putExtra("date", et_startTime.getText().toString());
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Date picker result: the field is rewritten only when the returned date differs from what
		// is shown.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String date = data.getStringExtra("date");
			if (!et_startTime.getText().toString().equals(date)) {
				et_startTime.setText(data.getStringExtra("date"));
			} else {
				System.out.println("选择未变");
			}
		}
		// Result code 8 carries city selections; within it, request 1 expects a single City parcel
		// and request 2 expects a list.
		if (resultCode == 8) {
			if (requestCode == 1) {// 选择城市结果
				city = data.getParcelableExtra("city");
				// et_address shows province-city-district, while et_address0 keeps only
				// city-district.
				et_address.setText(new StringBuilder().append(city.getProvince())
						.append("-").append(city.getCity()).append("-")
						.append(city.getDistrict()).toString());
				et_address0.setText(new StringBuilder().append(city.getCity())
						.append("-").append(city.getDistrict()).toString());
			}else if (requestCode == 2) {// 选择多个城市下一步
				toCitys = data.getParcelableArrayListExtra("toCitys");
				StringBuffer ab0 = new StringBuffer();
				StringBuffer ab = new StringBuffer();
				// Builds two comma-joined strings. ab0 always uses province-city, while ab uses
				// just the city unless the entry is the whole-province "全省" choice, which keeps
				// its province. For example, entries (P1,C1),(P2,全省) give ab0 "P1-C1,P2-全省" and ab
				// "C1,P2-全省". No comma follows the last entry, and an empty list leaves both
				// empty.
				for (int i = 0; i < toCitys.size(); i++) {
					if (i == toCitys.size() - 1) {
						if (toCitys.get(i).getCity().equals("全省")) {
							ab0.append(new StringBuilder().append(toCitys.get(i).getProvince())
									.append("-").append(toCitys.get(i).getCity()).toString());
							ab.append(new StringBuilder().append(toCitys.get(i).getProvince())
									.append("-").append(toCitys.get(i).getCity()).toString());
						} else {
							ab0.append(new StringBuilder().append(toCitys.get(i).getProvince())
									.append("-").append(toCitys.get(i).getCity()).toString());
							ab.append(toCitys.get(i).getCity());
						}
					} else {
						if (toCitys.get(i).getCity().equals("全省")) {
							ab0.append(new StringBuilder().append(toCitys.get(i).getProvince())
									.append("-").append(toCitys.get(i).getCity()).append(",").toString());
							ab.append(new StringBuilder().append(toCitys.get(i).getProvince())
									.append("-").append(toCitys.get(i).getCity()).append(",").toString());
						} else {
							ab0.append(new StringBuilder().append(toCitys.get(i).getProvince())
									.append("-").append(toCitys.get(i).getCity()).append(",").toString());
							ab.append(new StringBuilder().append(toCitys.get(i).getCity()).append(",").toString());
						}
					}
				}
				System.out.println(ab);
				et_address.setText(ab.toString());
				et_address0.setText(ab0.toString());
				return;
			}
		} else if (resultCode == 9 && requestCode == 2) {// 选择城市结果
			// Result code 9 is a province-level choice; both fields show only the first entry's
			// province.
			toCitys = data.getParcelableArrayListExtra("toCitys");
			et_address.setText(toCitys.get(0).getProvince());
			et_address0.setText(toCitys.get(0).getProvince());
		} else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {// 如果是直接从相册获取
			startPhotoZoom(data.getData());
		} else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {// 如果是调用相机拍照时
			// Storage state is checked again on return, because the DCIM file is only written when
			// the capture was given an output location.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File tempFile = new File(path, IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 12) {// 上传图片_裁切完毕
			System.out.println("---------- 上传图片_裁切完毕，开始上传图片 -------------");
			System.out.println("data=" + data);
			if (data != null) {
				getImageToView(data);
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		System.out.println("--------------- 开始裁切图片 ------------");
		// Asks a crop activity for a 1:1 crop scaled to 300x300 pixels. Because return-data is
		// true, the Bitmap comes back inline in the "data" extra under request code 12.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 12);
	}

	/**
	 * 获取上传图片切割完成的图片
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Takes the cropped Bitmap from the "data" extra and uploads it off the main thread. Only
		// a response whose result is "ok" reaches handler; other results are dropped, and parse
		// errors are only logged.
		Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap imgBitmap = extras.getParcelable("data");
			new Thread() {
				public void run() {
					// The image travels as a Base64 string of a quality-100 JPEG in the "img" form
					// field, posted as UTF-8 to the url_uploadImg_base64 resource.
					String img = BitmapToString(imgBitmap);
					Map<String, String> params = new HashMap<String, String>();
					params.put("img", img);
					String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_uploadImg_base64),params, "utf-8");
					System.out.println("jsonData=" + jsonData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						if (result.equals("ok")) {
							Message msg = Message.obtain();
							String url = jsonObject.getString("url");
							// The returned url string travels in msg.obj with code 16, so handler
							// can build the full address on the main thread.
							msg.obj = url;
							msg.what = 上传图片_上传;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	public static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses as JPEG at quality 100, the highest setting, into an in-memory buffer whose
		// bytes are returned.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static String BitmapToString(Bitmap bitmap) {
		// Base64.DEFAULT wraps the output with line breaks, and the upload sends the string as it
		// is.
		return Base64.encodeToString(BitmapToBytes(bitmap), Base64.DEFAULT);
	}

	public static Bitmap StringToBitmap(String st) {
		// A failure in either decoding step is swallowed and leaves the result null, so callers
		// must handle a null Bitmap.
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * where the editor can be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case 上传图片_上传:
				// Any "ok=" text in the returned value is removed before it is appended to the url
				// resource; for example, "ok=img/a.jpg" becomes the base url followed by
				// "img/a.jpg".
				String url = getResources().getString(R.string.url) + result.replace("ok=", "");
				ed_richText.insertImageByURL(url);
				System.out.println("url=" + url);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the form once per start: run builds the request from stored credentials and the
	 * current field values, and the close() call at the end of the first pass sets stop, so the
	 * loop never runs a second time.
	 */
	private class SubmitThread extends Thread {
		private boolean stop = false;

		public void run() {
			while (!stop) {
				System.out.println("请求提交");
				SharedPreferences userSP = getSharedPreferences("user",Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				// Credentials are read fresh on each run: user id, token id and token value,
				// defaulting to 0, 0 and an empty string.
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", sp_user_id + "");
				params.put("token_id", sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);
				String jsonData = null;
				String keywords = et_keywords.getText().toString();
				String money = et_money.getText().toString();
				String content = ed_richText.getRichEditString();
				params.put("keywords", keywords);
				params.put("money", money);
				params.put("content", content);
				// Mirrors the validation split: reduced mode sends receive_id, while full mode
				// sends the count, city text and start time instead.
				if (StringUtil.isNotNull(receive_id) && !receive_id.equals(0)) {
					params.put("receive_id", "" + String.valueOf(receive_id));
				} else {
					String number = et_number.getText().toString();
					String address = et_address0.getText().toString();
					String startTime = et_startTime.getText().toString();
					params.put("number", number);
					params.put("address", address);
					params.put("startTime", startTime);
				}
				jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_user_redMsg), params, "utf-8");
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// On success, the server's objectid and the entered amount go to the consume
					// screen, tagged with the sy_red_msg table and a payment remark.
					if (result.equals("ok")) {
						Integer objectid = jsonObject.getInt("objectid");
						Intent intent = new Intent(redMsg.this,consume.class);
						intent.putExtra("tableName", "sy_red_msg");
						intent.putExtra("remark", "支付信息红包");
						intent.putExtra("money", money + "");
						intent.putExtra("object_id",objectid);
						startActivity(intent);
					} else {
						// A Toast must be shown on the UI thread, so the server's message is
						// posted through runOnUiThread.
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(redMsg.this, msg,Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after the single pass whether parsing succeeded or threw a
				// JSONException, which ends the loop.
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
	}

	public static redMsg instance = null;
	private LinearLayout line_addImg,line_rootView;
	private InterceptLinearLayout line_intercept;
	private ScrollView first_scroll;
	private CustomScrollView child_scroll;
	private Button bt_submit, bakbtn,bt_video;
	private RichTextEditor ed_richText;
	private EditText et_keywords, et_money, et_number,et_startTime, et_video;
	private TextView et_address0;
	private EditText et_address;// 城市地址

	/**
	 * isEditTouch becomes true when the editor layout is tapped.
	 */
	private boolean isEditTouch, isKeyBoardUp;// isKeyBoardUp是否弹起
	/**
	 * Holds the last started submission; onClick checks isAlive on it to block overlapping
	 * submits.
	 */
	private SubmitThread submitThread;
	/**
	 * Camera output file name under DCIM, shared by the capture request and its result branch.
	 */
	private static final String IMAGE_FILE_NAME = "image.jpg";// 图片的名称
	private static final int 上传图片_相册 = 13;// 通过startActivityForResult进入所开启的相册页面返回页中，回返的请求码
	private static final int 上传图片_裁切 = 12;// 通过startActivityForResult进入所开启的裁切页面返回页中，回返的请求码
	private static final int 上传图片_拍照 = 15;// 通过startActivityForResult进入所开启的拍照页面返回页中，回返的请求码
	private static final int 上传图片_上传 = 16;// 图片上传完成后发给handler的消息码
	/**
	 * Set from a single-city result, which is result code 8 with request 1.
	 */
	private City city;
	/**
	 * Boxed, so it stays null when there is no intent; checks therefore test isNotNull and
	 * non-zero together.
	 */
	private Integer receive_id;
	/**
	 * Latest multi-city selection, passed back to the selector the next time it opens.
	 */
	private ArrayList<City> toCitys;
}
