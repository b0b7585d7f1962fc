// Stand-in for MobTools' com.mob.tools.utils.R (not on any reachable registry); only getCachePath.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

/** MobTools 资源/路径工具 */
public class R {

	/** 应用缓存目录（subDir 不为空时为其子目录），不存在时创建 */
	public static String getCachePath(Context context, String subDir) {
		File dir = context.getCacheDir();
		if (subDir != null) {
			dir = new File(dir, subDir);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
