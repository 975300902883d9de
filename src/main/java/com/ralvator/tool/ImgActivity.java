/*
 * Lets the user pick one gallery image, previews it, and on confirm uploads it as Base64 JPEG from
 * a background thread. onClick starts the pick, and onActivityResult decodes the chosen stream and
 * passes it through cut() into the bitmap field. UploadThread reads that field and posts its
 * outcome to handler, which runs on the main thread and either finishes or shows a toast. On
 * success the "result" extra carries the reply's "url" field, and the caller's "number" extra is
 * returned unchanged so the caller can match the answer. Subclasses change only cut().
 */
package com.ralvator.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvator.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/*
 * 从相册选择一张图片，以 base64 上传到 url_uploadImg_base64，
 * 以 RESULT_OK 返回服务器上的路径 "result"（前面加上 url 即为图片地址）和传来的 "number"
 */
public class ImgActivity extends Activity implements OnClickListener {

	/**
	 * Request code for the gallery intent; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int PICK = 1;
	private ImageView iv_img;
	private Bitmap bitmap;// 要上传的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_pick);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		findViewById(R.id.btn_pick).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pick:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PICK);
			break;
		case R.id.btn_ok:
			// Confirm only warns until a picture has been decoded, so UploadThread starts only
			// with bitmap set.
			if (bitmap == null) {
				Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
			} else {
				new UploadThread().start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
			Bitmap bm = null;
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for data that is not an image; that case and an
				// IOException both end at the null check below, which keeps the earlier bitmap.
				bm = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bm == null) {
				Toast.makeText(this, "读取图片失败，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			// cut runs before the preview is set, so the preview shows exactly what will be
			// uploaded.
			bitmap = cut(bm);
			iv_img.setImageBitmap(bitmap);
		}
	}

	// 上传前对图片的处理，这里不裁剪
	protected Bitmap cut(Bitmap bm) {
		return bm;
	}

	private class UploadThread extends Thread {
		public void run() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 100; Base64.DEFAULT wraps the encoded text with line breaks every 76
			// characters before it is sent as the "img" field.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			Map<String, String> params = new HashMap<String, String>();
			params.put("img", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_uploadImg_base64), params, "utf-8");
			System.out.println("jsonData=" + jsonData);
			// The message starts as a failure (what 0, generic text); a reply that fails to parse
			// keeps these values because the JSONException skips the changes.
			Message msg = handler.obtainMessage(0, "上传失败，请重试");
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.getString("result").equals("ok")) {
					msg.what = 1;
					msg.obj = jsonObject.getString("url");
				} else {
					// Any other result shows the server's "msg" text in the toast.
					msg.obj = jsonObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// sendMessage hands the outcome to the main thread, where handler may touch views and
			// finish the activity.
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent();
				intent.putExtra("result", (String) msg.obj);
				// The caller's own "number" extra goes back untouched so it can tell which request
				// this answers.
				intent.putExtra("number", getIntent().getStringExtra("number"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(ImgActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
