/*
 * Uses the same pick-and-upload flow as ImgActivity, but cut() trims the picture to the cutX:cutY
 * ratio around its centre and then scales it to exactly cutX by cutY pixels.
 */
package com.ralvator.tool;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvator.R;

/*
 * 选择图片，按传来的 cutX×cutY 从中间裁剪后上传，返回同 ImgActivity（"result" 与 "number"）
 */
public class ImgCutBigActivity extends ImgActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_tip)).setText("图片将从中间裁剪为 " + getIntent().getIntExtra("cutX", 0) + "×"
				+ getIntent().getIntExtra("cutY", 0));
	}

	// 取中间与 cutX:cutY 同比例的最大区域，缩放到 cutX×cutY
	@Override
	protected Bitmap cut(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		int cutX = getIntent().getIntExtra("cutX", w);
		int cutY = getIntent().getIntExtra("cutY", h);
		int cw = w;
		int ch = h;
		// Compares w/h with cutX/cutY by cross-multiplying in long. E.g. a 4000x3000 image with a
		// 100x100 cut is wider, so cw = 3000*100/100 = 3000 and the crop starts at x (4000-3000)/2
		// = 500.
		if ((long) w * cutY > (long) h * cutX) {
			cw = h * cutX / cutY;
		} else {
			ch = w * cutY / cutX;
		}
		Bitmap center = Bitmap.createBitmap(bm, (w - cw) / 2, (h - ch) / 2, cw, ch);
		return Bitmap.createScaledBitmap(center, cutX, cutY, true);
	}
}
