package com.valtetro.goodstudent.primary.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 以标签切换主界面 Fragment 的界面。子类的 onCreate 完成后调用一次 initPrimaryFragment；
 * switchPrimaryFragment(id) 把 getPrimaryFragmentClass(id) 的新实例放到 getPrimaryFragmentStubId() 中，
 * 替换当前的 Fragment（每次切换都重新创建，标签页显示最新的数据）。
 */
public abstract class FragmentGroupActivity extends FragmentActivity {

	/** 当前显示的标签 id，0 表示还没有 */
	private int currentPrimaryId;

	/** 显示第一个标签页 */
	protected abstract void initPrimaryFragment();

	/** 标签 id 对应的 Fragment 类 */
	protected abstract Class getPrimaryFragmentClass(int resid);

	/** 标签 id 对应的 Fragment 参数，可为 null */
	protected abstract Bundle getPrimaryFragmentArguments(int resid);

	/** 放置 Fragment 的容器 id */
	protected abstract int getPrimaryFragmentStubId();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initPrimaryFragment();
	}

	/**
	 * 切换到标签 resid 的 Fragment；已在显示时不做任何事。
	 */
	protected void switchPrimaryFragment(int resid) {
		Class clazz = getPrimaryFragmentClass(resid);
		if (resid == currentPrimaryId) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = Fragment.instantiate(this, clazz.getName(),
				getPrimaryFragmentArguments(resid));
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(getPrimaryFragmentStubId(), fragment, "primary_" + resid);
		transaction.commit();
		currentPrimaryId = resid;
	}
}
