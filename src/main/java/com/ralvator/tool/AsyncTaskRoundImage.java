package com.ralvator.tool;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 同 AsyncTaskImage，下载后把图片裁成圆形再显示
 */
public class AsyncTaskRoundImage extends AsyncTaskImage {

	public AsyncTaskRoundImage(ImageView imageView) {
		super(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = super.doInBackground(params);
		return bitmap == null ? null : new CircleTransform().transform(bitmap);
	}
}
