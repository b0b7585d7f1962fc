/*
 * Opens the one-key share dialog for a test question, video or analysis. Its title and link point
 * at a share page built from the item type. It also writes a launcher-icon PNG to the cache
 * directory for the dialog's preview image.
 */
package com.valtetro.goodstudent.primary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valtetro.goodstudent.primary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 封装分享平台的分享参数
 * */
public class ShareUtils {

	public static final int SHARE_TEST = 10;//试题
	public static final int SHARE_VIDEO = 20;//视频
	public static final int SHARE_COMPARE = 40;//分析
	
	public static void showShare(int type,String code,String stem,String video,String knowledge,String imagePath,Context mContext,PlatformActionListener paListener) throws UnsupportedEncodingException {
		String mTitleUrl ="";
		switch (type) {//根据类型封装不同的URL
		case SHARE_TEST:
			mTitleUrl = "http://share.example/get_share?type="+type+"&code="+code;
			break;
		case SHARE_VIDEO:
			// Only the knowledge text is URL-encoded as UTF-8, which is why the method declares
			// UnsupportedEncodingException; code and video go in as given.
			mTitleUrl = "http://share.example/get_share?type="+type+"&video="+video+"&knowledge="+URLEncoder.encode(knowledge,"UTF-8");
			break;
		case SHARE_COMPARE:
			mTitleUrl = "http://share.example/get_share?type="+type+"&code="+code;
			break;
		// An unknown type leaves the link as an empty string, and the dialog still opens.
		default:
			break;
		}
        OnekeyShare oks = new OnekeyShare();
        oks.setImagePath(imagePath);
        oks.setTitle(mContext.getString(R.string.share_title));
        oks.setUrl(mTitleUrl);
        oks.setTitleUrl(mTitleUrl);//点击标题默认跳转的链接
        oks.setText(stem);
        oks.setSite(mContext.getString(R.string.app_name));
        oks.setSiteUrl("www.app.example");
        oks.setCallback(paListener);
		oks.show(mContext);
	}

	private static final String FILE_NAME = "/app_laucher.png";

	/**
	 * 在缓存目录下生成分享预览图片（应用图标），返回其路径，失败时返回null
	 * */
	public static String initImagePath(Context mContext) {
		String fullPath = null;
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(mContext, null);
			fullPath =cachePath+FILE_NAME;
			File file = new File(fullPath);
			// The icon is written only the first time; later calls return the existing file's path
			// without touching it.
			if(!file.exists()){
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			fullPath = null;
		}
		return fullPath;
	}
}
