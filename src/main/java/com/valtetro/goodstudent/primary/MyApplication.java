/*
 * Sets up process-wide state when the app starts. It deletes the image download directory if it
 * has grown past 3 MB, sets first-run preferences, and configures the shared image loader. It then
 * registers and initializes the database modules, and downloads grade, stage and subject lists
 * once, storing them with embedded book-type data through Stage_Grade_Service. When a saved
 * account and password are both non-empty, it builds a JSON login payload with device details and
 * starts LoginTask. Two activity lists let screens be finished in bulk, and getInstance returns
 * null until onCreate has run.
 */
package com.valtetro.goodstudent.primary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.valtetro.goodstudent.primary.bean.BookTypeEntity;
import com.valtetro.goodstudent.primary.bean.GradeEntity;
import com.valtetro.goodstudent.primary.bean.StageEntity;
import com.valtetro.goodstudent.primary.db.DBHelpModule;
import com.valtetro.goodstudent.primary.db.ModuleManager;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DownImageUtil;
import com.valtetro.goodstudent.primary.util.FileUtils;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.LoginTask;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	private static final String TAG = "MyApplication";
	/**
	 * Assigned at the start of the main work in onCreate; getInstance, initGradeDB, GetDataTask
	 * and the auto-login branch all read it.
	 */
	private static MyApplication myApp ;
	/**
	 * Holds whichever activity was last passed to addActvity or addFightingActvity; each call
	 * overwrites it.
	 */
	public Context context ;
	public List<Activity> records = new ArrayList<Activity>();
	/**
	 * A second group, kept apart from records, that removeAllFightingActvity finishes on its own;
	 * one activity may be in both lists.
	 */
	public List<Activity> fighting = new ArrayList<Activity>();
	public static MyApplication getInstance() {
		return myApp;
	}
	public static void regisModules() {

		// Constructing the module is the registration step, so this must run before
		// ModuleManager.initAllModule in onCreate.
		new DBHelpModule();//数据库模块

	}

	public void onCreate() {
		Log.i(TAG, "程序启动");
		try {
			// 1024*1024*3L is 3,145,728 bytes; once that is exceeded the whole directory is
			// deleted, not trimmed. Any exception here is printed and startup carries on.
			if(FileUtils.getDirSizes(new File(DownImageUtil.SDPATH))>1024*1024*3L){
				FileUtils.deleteDir(DownImageUtil.SDPATH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set before initGradeDB and the login branch because both read the static instance.
		myApp = this;
		initSettingData();
		initImageLoader(this);
		// Order matters: modules are registered, then initialized, then the database is set up,
		// and only then can initGradeDB's task insert rows.
		regisModules();// 调用模块注册方法
		ModuleManager.getInstance().initAllModule();
		ModuleManager.getInstance().initDataBase();

		initGradeDB();

		String user_account = PreferenceUtils.getPrefString(myApp, "user_account", null);
		String user_psd = PreferenceUtils.getPrefString(myApp, "user_psd", null);
		// Both saved values must be non-null and non-empty, otherwise no automatic login is
		// attempted.
		if(user_account!= null && user_psd!= null && !"".equals(user_psd) && !"".equals(user_account)){
			String param = "";
			String ip = "";
			ip = HttpUtils.getLocalIpAddress();
			String loginName = user_account;/* 手机号码、手机序列号、或者用户自定义的用户名 */
			String password = user_psd;/* 用户的登录密码 */
			JSONObject object = new JSONObject();
			try {
				object.put("ip", ip);
				object.put("loginSystem", android.os.Build.VERSION.RELEASE);
				object.put("loginDevice", android.os.Build.MODEL);
				object.put("password", password);
				object.put("userName", loginName);
				// If building the object throws, param stays the empty string and is still handed
				// to LoginTask.
				param = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// LoginTask receives its arguments in this order: JSON payload, account, password.
			new LoginTask(myApp).execute(new String[]{param,loginName,password });
		}
		super.onCreate();
	}

	private void initSettingData() {

		// The flag defaults to true when absent, so only the first launch writes the voice and
		// video-on-Wi-Fi defaults, and it clears the flag so later launches skip this.
		boolean app_first_used = PreferenceUtils.getPrefBoolean(this, "app_first_used", true);
		if(app_first_used){
			PreferenceUtils.setPrefBoolean(this, "app_first_used", false);
			PreferenceUtils.setPrefBoolean(this, "voice_remind", false);
			PreferenceUtils.setPrefBoolean(this, "video_wifi_use", false);
		}

	}

	/**
	 * 初始化数据
	 */
	public void initGradeDB(){

		// The flag is set only at the end of a fully stored download, so a failed or partial
		// attempt runs again on the next launch.
		boolean db_flag = PreferenceUtils.getPrefBoolean(MyApplication.getInstance(),"grade_db_flag", false);
		if(!db_flag){
			// URL order must match the indexes doInBackground reads: grade, stage, subject, book
			// type.
			new GetDataTask().execute(new String[]{Constant.POST_IP + "grade/all",
					Constant.POST_IP+"stage/all",
					Constant.POST_IP+"subject/all",
					Constant.POST_IP+"booktype/all"
			                              });
		}	
	}

	/**
	 * Network reads run in doInBackground and database writes run in onPostExecute; the json
	 * fields carry the responses between the two.
	 */
	private class GetDataTask extends AsyncTask<String, String, Boolean> {
		private String jsonStage ="";
		private String jsonGrade = "";
		private String jsonSubject = "";

		/**
		 * Book types are parsed from this embedded JSON array instead of a response; two of the
		 * four entries have no "version" key.
		 */
		private String jsonBookType = "[{" +
				"\"id\": 77," +
				"\"code\": \"917c61c4941e4b978a0a3fd3073c435d\"," +
				"\"createAt\": 1423650706417," +
				"\"create_author\": \"admin\"," +
				"\"update_at\": 1423650706417," +
				"\"bookType\": \"人教版\"," +
				"\"version\": 1" +
				"}," +
				"{" +
				"\"id\": 79," +
				"\"code\": \"a309b33cf2bc42b9b766098a2e11e2a3\"," +
				"\"createAt\": 1423650720527," +
				"\"create_author\": \"admin\"," +
				"\"update_at\": 1423650720527," +
				"\"bookType\": \"北师大版\"" +
				"}," +
				"{" +
				"\"id\": 81," +
				"\"code\": \"c714ef6892fa4b8aa61c3ef58d93c131\"," +
				"\"createAt\": 1423650738586," +
				"\"create_author\": \"admin\"," +
				"\"update_at\": 1423650738586," +
				"\"bookType\": \"冀教版\"," +
				"\"version\": 2" +
				"}," +
				"{" +
				"\"id\": 83," +
				"\"code\": \"30e2f752b93c47e29e5e063c95679c43\"," +
				"\"createAt\": 1427708552562," +
				"\"create_author\": \"admin\"," +
				"\"update_at\": 1427708552562," +
				"\"bookType\": \"新国人版\"" +
				"}" +
				"]";


		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			String urlStage = params[1];
			String urlSubject = params[2];
			String urlTypeBook = params[3];
			try {
				// If any of the three GETs throws one of the caught exceptions, false is returned
				// and onPostExecute stores nothing, even if earlier responses were already saved
				// in the fields.
				jsonGrade = HttpUtils.get(url);
				jsonStage = HttpUtils.get(urlStage);

				jsonSubject = HttpUtils.get(urlSubject);


				List<NameValuePair> subjectNameValuePairs = new ArrayList<NameValuePair>(2);
				subjectNameValuePairs.add(new BasicNameValuePair("grade", PreferenceUtils.getPrefString(myApp, "default_grade_code", "")));
				subjectNameValuePairs.add(new BasicNameValuePair("subject", PreferenceUtils.getPrefString(myApp, "default_grade_code", "")));


				System.out.println(jsonSubject);

				return true ;
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if(result){
				// If any response is an empty string, nothing is stored and the flag stays false.
				if(!"".equals(jsonGrade) && !"".equals(jsonStage) && !"".equals(jsonSubject) && !"".equals(jsonBookType)){
					List<GradeEntity> gradeEntities= JsonUtil.jsonToList(jsonGrade, GradeEntity.class);
					List<StageEntity> stageEntities = JsonUtil.jsonToList(jsonStage, StageEntity.class);
					List<BookTypeEntity> bookTypeEntities = JsonUtil.jsonToList(jsonBookType, BookTypeEntity.class);

					// Stages go in first, then book types, then grades; each grade row carries its
					// stage code, and each subject row below carries its grade code.
					for (int i = 0; i < stageEntities.size(); i++) {
						Stage_Grade_Service.getInstance().insertStage(stageEntities.get(i).getStageName(),stageEntities.get(i).getCode());
					}
					for (int i = 0; i < bookTypeEntities.size(); i++) {
						Stage_Grade_Service.getInstance().insertBookType(bookTypeEntities.get(i).getBookType(),bookTypeEntities.get(i).getCode());
					}
					for (int i = 0; i < gradeEntities.size(); i++) {
						Stage_Grade_Service.getInstance().insertGrade(gradeEntities.get(i).getGradeName(),gradeEntities.get(i).getCode(),gradeEntities.get(i).getStageCode());
					}
					try {
						JSONArray subjectJsonArray = new JSONArray(jsonSubject);
						for(int i=0;i<subjectJsonArray.length();i++){
							JSONObject subjectJsonObject = (JSONObject)subjectJsonArray.get(i);
							// getString throws if a subject lacks one of the three keys; the loop
							// stops with earlier subjects already inserted and the flag is left
							// unset.
							Stage_Grade_Service.getInstance().insertSubject(subjectJsonObject.getString("subjectName"),subjectJsonObject.getString("code"),subjectJsonObject.getString("gradeCode"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;// 学科未存全，下次启动重新下载
					}
					System.out.println("学科 ==== " + jsonSubject);
					// Reached only after every subject has been inserted, which marks the data as
					// complete for later launches.
					PreferenceUtils.setPrefBoolean(myApp, "grade_db_flag", true);
				}
			}
		}
	}

	private void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "GRTS/cache");
		// One eighth of the heap limit; for example, a 256 MB limit gives a 32 MB memory cache.
		int mCacheMemorySize = (int) (Runtime.getRuntime().maxMemory()/8);
		MemoryCache memoryCache;
		// From API level 9 (Gingerbread) LruMemoryCache is used, and on older versions
		// LRULimitedMemoryCache; both get the same byte limit.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new LruMemoryCache(mCacheMemorySize);
		}else{
			memoryCache = new LRULimitedMemoryCache(mCacheMemorySize);
		}
		ImageLoaderConfiguration config = null ;
		// Every image shows default_image while loading and default_image_filed on failure, and is
		// cached in memory and on disk as RGB_565, which takes two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions
				.Builder().showImageOnLoading(R.drawable.default_image)
						.considerExifParams(true)
						.showImageOnFail(R.drawable.default_image_filed)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		try {
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.memoryCache(memoryCache)
					.denyCacheImageMultipleSizesInMemory()
					.diskCache(new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 10 * 1024 * 1024))
					.imageDownloader(new BaseImageDownloader(context))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.defaultDisplayImageOptions(options)
					.build();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageLoader.getInstance().init(config);
	}

	public void addActvity(Activity activity) {
		// context ends up as the most recently registered activity.
		context = activity;
		records.add(activity);
	}

	public void removeActvity(Activity activity) {
		records.remove(activity);
	}

	public void addFightingActvity(Activity activity) {
		context = activity;
		fighting.add(activity);
	}

	public void removeAllFightingActvity() {

		for (Activity activity : fighting) {
			// finish does not remove entries from the list, so the clear below is what empties it.
			activity.finish();
		}
		fighting.clear();
	}

	/**
	 * 程序关闭的时候调用
	 */
	public void exit() {
		Log.i(TAG, "程序退出");
        removeAllActivity();
		// Analytics are told the process is ending before System.exit stops it.
		MobclickAgent.onKillProcess(myApp);
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * 删除所有注册的activity
	 */
	public void removeAllActivity(){
		for (Activity activity : records) {
			activity.finish();
		}
		records.clear();
	}

	/**
	 * 判断activity是不是位于栈顶
	 * @param cmdName
	 */
	public  boolean isTopActivity( String cmdName){
		String cmdNameTemp =null;
		ActivityManager manager = (ActivityManager) myApp.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one in front, and compares the class name of its top
		// activity.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if(runningTaskInfos!=null){
			cmdNameTemp = runningTaskInfos.get(0).topActivity.getClassName();
		}
		if(cmdNameTemp==null){
			return  false;
		}

		// cmdName must be a fully qualified class name, because getClassName returns the
		// package-qualified name.
		return cmdNameTemp.equals(cmdName);//当前运行的activity与cmdName是否相等。
	}

    public String getVersion(){
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// If the lookup throws, the empty string set above is returned.
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
    }
}
