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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 分页列表界面：先请求 setUrl() 的地址，列表滑到底部时再请求 getUrl() 给出的下一页，
 * 每页的返回内容交给 HandleResult 解析，行文字来自 initText，点击行时调用 setItemOnClick。
 * 请求用 HttpUtils.get 在后台线程进行。
 *
 * 子类的 HandleResult 每次用新的一页替换自己的数据，initText 与 setItemOnClick 按这一页的位置取数据，
 * 所以行文字在这一页解析后立即取出；点击前几页的行时，先把那一页重新交给 HandleResult，再传页内的位置。
 */
public abstract class BaseListActivity<T> extends BaseActivity {

	private ListView listView;
	private ArrayAdapter<String> adapter;
	private final List<String> rows = new ArrayList<String>();
	/** 已加载各页的返回内容与各页第一行的位置 */
	private final List<String> pages = new ArrayList<String>();
	private final List<Integer> pageStarts = new ArrayList<Integer>();
	/** 最近交给 HandleResult 的页，-1 表示不是 pages 中的页 */
	private int handledPage = -1;
	private boolean loading;
	private boolean lastPage;
	/** 请求失败的地址，下次重试它而不是取新的下一页 */
	private String failedUrl;

	/** 第一页的地址（子类在此设置标题等） */
	public abstract String setUrl();

	/** 解析一页的返回内容 */
	public abstract List<T> HandleResult(String json);

	/** 当前页第 position 行的文字 */
	public abstract String initText(int position);

	/** 点击当前页第 position 行 */
	public abstract void setItemOnClick(int position);

	/**
	 * 下一页的地址，null 表示没有分页。
	 */
	protected String getUrl() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		((ViewGroup) getContentLayout()).addView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(position);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 最后一行已显示（一页不满一屏时也算）即加载下一页
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNextPage();
				}
			}
		});
		load(setUrl());
	}

	private void loadNextPage() {
		if (loading || lastPage) {
			return;
		}
		String url = failedUrl != null ? failedUrl : getUrl();
		if (url == null) {
			lastPage = true;
			return;
		}
		load(url);
	}

	private void load(String url) {
		if (url == null) {
			lastPage = true;
			return;
		}
		loading = true;
		new LoadTask().execute(url);
	}

	private void onRowClick(int position) {
		int page = pageStarts.size() - 1;
		while (page > 0 && pageStarts.get(page) > position) {
			page--;
		}
		if (page < 0) {
			return;
		}
		if (page != handledPage) {
			HandleResult(pages.get(page));
			handledPage = page;
		}
		setItemOnClick(position - pageStarts.get(page));
	}

	private void showPage(String json) {
		List<T> data = HandleResult(json);
		if (data == null || data.isEmpty()) {
			// 没有更多数据
			handledPage = -1;
			lastPage = true;
			return;
		}
		handledPage = pages.size();
		pages.add(json);
		pageStarts.add(rows.size());
		for (int i = 0; i < data.size(); i++) {
			rows.add(initText(i));
		}
		adapter.notifyDataSetChanged();
	}

	private class LoadTask extends AsyncTask<String, Void, String> {
		private String url;

		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			try {
				return HttpUtils.get(url);
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loading = false;
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				failedUrl = url;
				MyToast.showShort(BaseListActivity.this, "加载失败，请检查网络");
				return;
			}
			failedUrl = null;
			showPage(result);
		}
	}
}
