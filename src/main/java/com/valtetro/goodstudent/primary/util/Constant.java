/*
 * Holds the server addresses built from one port, the logged-in user's state shared between
 * screens, and helpers for request numbers and open activities. Every address is derived from
 * HOST, so a goodstudent.port system property moves all four at once. userLogin and userInfo are
 * plain static fields that callers set and read without locking.
 */
package com.valtetro.goodstudent.primary.util;

import android.app.Activity;

import com.valtetro.goodstudent.primary.bean.UserBean;
import com.valtetro.goodstudent.primary.bean.UserLogin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 全局常量与登录状态
 */
public class Constant {

	/** 服务器端口，可用 -Dgoodstudent.port 设置 */
	public static final int PORT = Integer.getInteger("goodstudent.port", 18321);
	public static final String HOST = "http://127.0.0.1:" + PORT + "/";

	/** 主接口 */
	public static String POST_IP = HOST + "api/";
	/** 测试、报告、支付接口 */
	public static String FIGHT_IP = HOST + "fight/";
	/** 电视扫码登录接口 */
	public static String CIBN_IP = HOST + "cibn/";
	/** 又拍云表单上传地址：POST UPYUN_API + bucket */
	public static String UPYUN_API = HOST + "upyun/";

	/** 又拍云上传策略的有效时长（秒） */
	public static final long EXPIRATION = 600L;

	/** 登录结果，未登录时为 null */
	public static UserLogin userLogin;
	/** 当前用户信息，未获取时为 null */
	public static UserBean userInfo;

	private static final Random random = new Random();
	private static final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * 生成一个新的随机编号（毫秒时间加六位随机数），用作请求编号和文件名。
	 * prefix、suffix 为 null 时不加。
	 */
	public static String makeNumbers(String prefix, String suffix) {
		// %06d pads the random part to six digits, so prefix "IMG", millis 1234 and random 42 give
		// IMG1234000042.
		return (prefix == null ? "" : prefix) + System.currentTimeMillis()
				+ String.format(Locale.US, "%06d", random.nextInt(1000000)) + (suffix == null ? "" : suffix);
	}

	/**
	 * 记录打开的界面，已结束的界面同时移除。
	 */
	public static void addActvity(Activity activity) {
		// Holding the list's lock makes the pruning and the add one step for any thread that
		// registers an activity.
		synchronized (activities) {
			Iterator<Activity> iterator = activities.iterator();
			while (iterator.hasNext()) {
				// Removing through the iterator lets finished activities be dropped during the
				// walk without a ConcurrentModificationException.
				if (iterator.next().isFinishing()) {
					iterator.remove();
				}
			}
			activities.add(activity);
		}
	}
}
