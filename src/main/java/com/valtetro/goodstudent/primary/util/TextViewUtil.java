/*
 * Shows HTML-converted text with inline images in a TextView in two passes. initData renders every
 * image as the default icon and starts one download per image source. Each finished download calls
 * setTextDrable, which re-renders the whole text. That pass loads each image from the local file
 * DownImageUtil maps its URL to, scaled up and capped. Text with several images is therefore
 * re-rendered once per successful download.
 */
package com.valtetro.goodstudent.primary.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;

import java.io.IOException;

public class TextViewUtil {

	private String mstr;
	private TextView mTextView;
	private Context mContext;
	
	public TextViewUtil(Context ctx ,TextView textView, String str){
		this.mContext = ctx;
		this.mTextView = textView;
		this.mstr = str;
	}
	
	public void initData() { 
		if(mTextView != null){
			mTextView.setText(Html.fromHtml(StringUtil.parseStringToHtml(mstr), new Html.ImageGetter() {  
				    public Drawable getDrawable(final String source) {  		
				    	new DownloadImageTask(mTextView).execute(new String[]{mstr,source});//下载图片
				        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_default);  
				        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
				                drawable.getIntrinsicHeight());  
				        return drawable;  
				    }  
				}, null ));
		}
	}
	
	private void setTextDrable() {
		mTextView.setText(Html.fromHtml(StringUtil.parseStringToHtml(mstr), new Html.ImageGetter() {  
		    public Drawable getDrawable(final String source) {  		
		        Drawable drawable = null;
		        try {
		        	int fangdaMultiple = (int) mContext.getResources().getDimension(R.dimen.pic_multiple);//图片的放大倍数
		        	Log.i("TextViewUtil", "图片放大倍数  = "+fangdaMultiple);
					// If the file for this source is not on disk yet, the drawable is null, the
					// next line throws, and the catch falls back to the default icon.
					drawable = Drawable.createFromPath(DownImageUtil.getFileNameFromUrl(source));  //获得图片
					int width = drawable.getIntrinsicWidth()*fangdaMultiple;
					int height = drawable.getIntrinsicHeight()*fangdaMultiple;
					if(width > ScreenUtils.getScreenWidth(mContext)*3/4){
						// Height is scaled before width is reset, so it still uses the old width:
						// with multiple 2, a 500×300 image becomes 1000×600; on a 1080-px screen
						// the cap is 810, so height becomes 600×790/1000 = 474 and width 790.
						height = height * (ScreenUtils.getScreenWidth(mContext)*3/4 - 20) / width;//按比例缩小高度
						width = ScreenUtils.getScreenWidth(mContext)*3/4 - 20;
					}
					drawable.setBounds(0, 0, width,  
							height);
				} catch (Exception e) {
					e.printStackTrace();
					drawable = mContext.getResources().getDrawable(R.drawable.icon_default);  
			        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
			                drawable.getIntrinsicHeight());   
				}
		        
		        return drawable;  
		    }  
		}, null ));
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Boolean>{
	
		private TextView textView;
		private String content;

		public DownloadImageTask(TextView tv) {
			this.textView = tv;
		}

		protected Boolean doInBackground(String... params) {
			boolean flag = true;
			this.content = params[0];
			String urls = params[1];
			try {
				DownImageUtil.getHttpImgPath(urls);
			} catch (IOException e) {
				e.printStackTrace();
				flag=false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				setTextDrable();
			}
		}
	}

	}
