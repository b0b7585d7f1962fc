/*
 * Builds a ListView in the base content container, backed by a list of row strings. The loading
 * and lastPage flags gate the scroll-triggered requests, so only one page is fetched at a time and
 * none after the end.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表界面：先请求 setUrl() 的地址，列表滑到最后一行时再请求 getUrl() 给出的下一页（null 表示不分页），
 * 每页的返回内容交给 HandleResult 解析（返回这一页，空页表示没有更多）。
 * initText 与 setItemOnClick 的 position 是整个列表中的位置。请求用 HttpUtils.get 在后台线程进行。
 */
public abstract class BaseListActivity<T> extends BaseActivity {

	/**
	 * Row texts shown by the adapter; rows only grow, each page appending to the end.
	 */
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * True while a request is in flight; cleared in onPostExecute whatever the outcome.
	 */
	private boolean loading;
	/**
	 * Once set, no further page is requested. It is set by a null next address, a failed request
	 * or an empty page.
	 */
	private boolean lastPage;

	/** 第一页的地址（子类在此设置标题等） */
	public abstract String setUrl();

	/** 解析一页的返回内容 */
	public abstract List<T> HandleResult(String json);

	/** 第 position 行的文字 */
	public abstract String initText(int position);

	/** 点击第 position 行 */
	public abstract void setItemOnClick(int position);

	/** 下一页的地址，null 表示没有分页 */
	protected String getUrl() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setId(android.R.id.list);
		((ViewGroup) getContentLayout()).addView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setItemOnClick(position);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 最后一行已显示即加载下一页
				if (!loading && !lastPage && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Example: with 20 rows, first visible 12 and 8 visible, 12 + 8 reaches 20 and
					// the next page is requested. totalItemCount > 0 keeps an empty list from
					// triggering a load.
					load(getUrl());
				}
			}
		});
		// The first page goes through the same path, so a null from setUrl ends loading at once.
		load(setUrl());
	}

	/**
	 * Sets loading before starting the task, so onScroll cannot start a second request meanwhile.
	 */
	private void load(String url) {
		if (url == null) {
			lastPage = true;
			return;
		}
		loading = true;
		new LoadTask().execute(url);
	}

	private class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				return HttpUtils.get(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			loading = false;
			// A failed request also ends paging, so further scrolling does not retry.
			if (result == null) {
				lastPage = true;
				MyToast.showShort(BaseListActivity.this, "加载失败，请检查网络");
				return;
			}
			List<T> page = HandleResult(result);
			if (page == null || page.isEmpty()) {
				lastPage = true;
				return;
			}
			// Example: with 10 rows and a page of 5, initText is asked for positions 10 to 14, so
			// HandleResult must have made those positions available before this loop.
			int start = rows.size();
			for (int i = 0; i < page.size(); i++) {
				rows.add(initText(start + i));
			}
			adapter.notifyDataSetChanged();
		}
	}
}
