package com.melnotia.maimai.view.html;

import android.text.Html;

/**
 * An Html.ImageGetter whose constants name the schemes an image source path may start with.
 */
public interface ImageUrlPrefixes extends Html.ImageGetter {
	
	/** The Constant ASSETS_PREFIX. 根据图片路径分类[assets ] */
	String ASSETS_PREFIX = "assets://";
	
	/** The Constant FILE_PREFIX. 根据图片路径分类[ file://] */
	String FILE_PREFIX = "file://";
	
	/** The Constant DRAWABLE_PREFIX. 根据图片路径分类 [drawable:// ] */
	String DRAWABLE_PREFIX = "drawable://";
	
	/** The Constant HTTP_PREFIX. 根据图片路径分类 [http://] */
	String HTTP_PREFIX = "http://";
	
	/** The Constant HTTPS_PREFIX. 根据图片路径分类 [https://] */
	String HTTPS_PREFIX = "https://";
	

}
