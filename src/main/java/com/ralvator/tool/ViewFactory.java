/*
 * Builds one banner ImageView that centre-crops to its bounds and hands the URL to the shared
 * ImageLoader, which fills the view asynchronously.
 */
package com.ralvator.tool;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的ImageView工厂；图片由ImageLoader加载（调用前须已 init）
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
