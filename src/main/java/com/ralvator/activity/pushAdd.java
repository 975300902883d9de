/*
 * Lets the user write an entry made of keywords and rich-text content, add images to it from the
 * gallery or the camera, and post it to the server. An image goes through onActivityResult to
 * startPhotoZoom, which asks a crop activity for a 300x300 square returned inline. getImageToView
 * then JPEG-encodes and base64-encodes that bitmap on a worker thread and posts it; on "ok" the
 * returned url travels through handler to the UI thread, where it is inserted into the editor.
 * Submit runs SubmitThread, which posts the stored credentials with keywords and content, then
 * opens pushSearch or toasts the server message.
 */
package com.ralvator.activity;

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
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.RichTextEditor.InterceptLinearLayout;
import com.ralvator.tool.RichTextEditor.RichTextEditor;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push새박스 추가 페이지
 * 
 */
public class pushAdd extends SwipeBackActivity implements View.OnClickListener {

	private Button bakbtn;
	private EditText et_keywords; // 关键字
	private Button bt_submit; // 提交
	private RichTextEditor ed_richText;
	private LinearLayout line_addImg;// 添加图片的工具
	private LinearLayout line_rootView; // 最外层Layout
	private InterceptLinearLayout line_intercept; // 中间拦截点击事件的layout
	private boolean isKeyBoardUp; // 软键盘已弹出
	private boolean isEditTouch; // 编辑框被点击

	/**
	 * Kept so that a tap on submit while a request is still running does not start a second
	 * request.
	 */
	private SubmitThread submitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_add);

		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		et_keywords = (EditText) findViewById(R.id.et_keywords);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);

		ed_richText = (RichTextEditor) findViewById(R.id.ed_richText);
		line_addImg = (LinearLayout) findViewById(R.id.line_addImg);
		line_rootView = (LinearLayout) findViewById(R.id.line_rootView);
		line_intercept = (InterceptLinearLayout) findViewById(R.id.line_intercept);
		initRichEdit();
	}

	/**
	 * 富文本框
	 */
	private void initRichEdit() {
		// 添加图片的按钮
		Button img_addPicture = (Button) line_addImg.findViewById(R.id.img_addPicture);
		img_addPicture.setOnClickListener(this);
		// 拍照的按钮
		Button img_takePicture = (Button) line_addImg.findViewById(R.id.img_takePicture);
		img_takePicture.setOnClickListener(this);

		// A tap on the editor's blank area marks the editor as touched and brings back the image
		// toolbar.
		ed_richText.setLayoutClickListener(new RichTextEditor.LayoutClickListener() {
			@Override
			public void layoutClick() {
				// 点击键盘的空白处
				isEditTouch = true;
				line_addImg.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_submit:
			String keywords = et_keywords.getText().toString();
			// Empty keywords stop here with a toast, and no request is sent.
			if (StringUtil.isNull(keywords)) {
				Toast.makeText(pushAdd.this, "请输入关键字", Toast.LENGTH_SHORT).show();
			} else if (submitThread == null || !submitThread.isAlive()) {
				submitThread = new SubmitThread();
				submitThread.start();
			}

			break;
		case R.id.img_addPicture:
			// 添加图片
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 上传图片_相册);
			break;
		case R.id.img_takePicture:
			// 拍照
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File f = new File(path, IMAGE_FILE_NAME);
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			}
			startActivityForResult(intent1, 上传图片_拍照);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ----------- 上传图片_相册 -------
		if (requestCode == 上传图片_相册 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			startPhotoZoom(uri);
		}
		// ----------- 上传图片_拍照 ------------
		else if (requestCode == 上传图片_拍照 && resultCode == RESULT_OK) {
			// Reopens the same fixed path used when launching the camera. Each capture overwrites
			// the previous image.jpg.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File tempFile = new File(path, IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		}
		// ------------ 上传图片_裁切完毕 ---------------
		else if (requestCode == 上传图片_裁切) {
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
		// With "return-data" true, the cropped bitmap comes back in the result extras under
		// "data", the key getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 上传图片_裁切);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap imgBitmap = extras.getParcelable("data");
			// The upload blocks on the network, so it runs off the UI thread. Its only route back
			// to the UI is the handler message.
			new Thread() {
				@Override
				public void run() {
					String img = BitmapToString(imgBitmap);
					Map<String, String> params = new HashMap<String, String>();
					params.put("img", img);
					String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_uploadImg_base64), params, "utf-8");
					System.out.println("jsonData=" + jsonData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						// Only "ok" reaches the editor. Any other result, or a parse exception,
						// just prints, and the user gets no notice.
						if (jsonObject.getString("result").equals("ok")) {
							Message msg = Message.obtain();
							String url = jsonObject.getString("url"); // 图片地址
							msg.obj = url;
							msg.what = 上传图片_上传;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	}

	// 把一个Bitmap转换为byte数组，以格式JPEG为例
	public static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, which gives the largest upload.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	// 把一个Bitmap转换为String,以格式JPEG为例
	public static String BitmapToString(Bitmap bitmap) {
		// Base64.DEFAULT wraps its output with line breaks every 76 characters, so the server must
		// accept wrapped base64.
		return Base64.encodeToString(BitmapToBytes(bitmap), Base64.DEFAULT);
	}

	// 把一个String转换为Bitmap,以格式JPEG为例
	public static Bitmap StringToBitmap(String st) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(st, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			bitmap = null;
		}

		return bitmap;
	}

	private final static String IMAGE_FILE_NAME = "image.jpg";
	/** 上传图片_相册 */
	private static final int 上传图片_相册 = 13;
	/** 上传图片_裁切 */
	private static final int 上传图片_裁切 = 12;
	/** 上传图片_拍照 */
	private static final int 上传图片_拍照 = 15;
	/** 上传图片_上传 */
	private static final int 上传图片_上传 = 16;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			// -------------- 上传图片 -----------
			case 上传图片_上传:
				// Builds an absolute address from the url resource and the returned path, with any
				// "ok=" removed. For example, a result of "ok=a.jpg" becomes the url resource
				// value followed by "a.jpg".
				String url = getResources().getString(R.string.url) + result.replace("ok=", "");
				ed_richText.insertImageByURL(url);
				System.out.println("url=" + url);
				break;
			}

			super.handleMessage(msg);
		}
	};

	

	// ------------ 线程提交 -----------------
	private class SubmitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			// The body runs once, because close() at its end sets stop. Calling close() from
			// outside only takes effect before the next pass.
			while (stop == false) {
				System.out.println("请求提交");
				// 获取保存在本地用户信息
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				// A user who has never logged in gets defaults of 0 and an empty string, and these
				// are sent as they are.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");

				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", sp_user_id + "");
				params.put("token_id", sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);

				String keywords = et_keywords.getText().toString(); // 关键字
				String content = ed_richText.getRichEditString(); // 内容
				params.put("keywords", keywords);
				params.put("content", content);

				System.out.println("keywords=" + keywords);
				System.out.println("content=" + content);

				// 得到返回对象
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_pushAdd), params, "utf-8");
				System.out.println("jsonData=" + jsonData);

				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {
						String objectid = jsonObject.getString("objectid");
						if (StringUtil.isNotNull(objectid)) {
							Intent intent = new Intent(pushAdd.this, pushSearch.class);
							// objectid must be numeric text, or Integer.parseInt throws.
							intent.putExtra("id", Integer.parseInt(objectid));
							startActivity(intent);
						}
					} else {
						final String msg = jsonObject.getString("msg");
						// Toasts must be shown on the UI thread, so the server message is posted
						// there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(pushAdd.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				close();
			}
		}

		public void close() {
			System.out.println("关闭线程close()");
			this.stop = true;
		}
	}
}
