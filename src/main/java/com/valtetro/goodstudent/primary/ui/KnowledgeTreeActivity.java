/*
 * Shows a knowledge-point tree as an expandable flat list. GetKnowledgeTreeTask loads the tree for
 * the subject, grade and book type saved in preferences, and TreeDataProvider turns the reply into
 * the first visible nodes. The click listener edits nodes in place, inserting or removing rows,
 * and the adapter, built over that same list, redraws from it. A leaf opens KnowledgeVideoActivity
 * with a KnowledgeEntity built from the node.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.bean.TreeDataProvider;
import com.valtetro.goodstudent.primary.bean.TreeElement;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他知识点：当前年级、学科、教材的知识点树
 */
public class KnowledgeTreeActivity extends BaseActivity {
	private ListView lvContent;
	/**
	 * The rows currently shown, in display order; replaced by the provider's list once loaded.
	 */
	private List<TreeElement> nodes = new ArrayList<TreeElement>();
	private ArrayAdapter<TreeElement> treeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_knowledge_tree);
		MyApplication.getInstance().addActvity(this);
		setTitle("其他知识点");
		hideBtnRight();
		lvContent = (ListView) findViewById(R.id.lv_content);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position matches nodes because the adapter is backed by nodes itself.
				TreeElement element = nodes.get(position);
				if (!element.isHasChild()) { // 叶子：打开知识点视频
					KnowledgeEntity knowledge = new KnowledgeEntity();
					knowledge.setCode(element.getCode());
					knowledge.setName(element.getName());
					knowledge.setParentCode(element.getParentCode());
					Intent intent = new Intent(KnowledgeTreeActivity.this, KnowledgeVideoActivity.class);
					intent.putExtra("Knowledge", knowledge);
					startActivity(intent);
				} else if (element.isExpanded()) { // 合并
					element.setExpanded(false);
					// Example: a level 0 node at position 2, with rows at 3 (level 1), 4 (level 2)
					// and 5 (level 0), removes rows 3 and 4 and stops at 5. Every deeper row right
					// after it goes, including open grandchildren.
					int g = position + 1;
					List<TreeElement> temp = new ArrayList<TreeElement>();
					while (g < nodes.size() && element.getLevel() < nodes.get(g).getLevel()) {
						temp.add(nodes.get(g));
						++g;
					}
					nodes.removeAll(temp);
					treeAdapter.notifyDataSetChanged();
				} else { // 展开
					element.setExpanded(true);
					// Only the direct children go in, each one level deeper and closed, so after a
					// collapse and a new expand the deeper levels show closed.
					int g = position;
					for (TreeElement child : element.getChilds()) { // 按原顺序插在本节点之后
						child.setLevel(element.getLevel() + 1);
						child.setExpanded(false);
						nodes.add(++g, child);
					}
					treeAdapter.notifyDataSetChanged();
				}
			}
		});
		String subjectCode = PreferenceUtils.getPrefString(this, "default_subject_code", "");
		String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code", "");
		// The book type is derived from the saved grade and subject codes.
		String bookType = Stage_Grade_Service.getInstance().getBookTypeWithConfig(gradeCode, subjectCode);
		new GetKnowledgeTreeTask().execute(subjectCode, gradeCode, bookType);
	}

	/** 获取知识点树 */
	class GetKnowledgeTreeTask extends AsyncTask<String, Void, Boolean> {
		private String knowledgeJson;

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(KnowledgeTreeActivity.this, "数据加载中...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				knowledgeJson = HttpUtils.get(Constant.POST_IP + "knowledge/all/subject/" + params[0]
						+ "/grade/" + params[1] + "/booktype/" + params[2] + "/query");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			// On failure the list stays empty with no adapter, so nothing can be clicked.
			if (!result) {
				MyToast.showShort(KnowledgeTreeActivity.this, "网络加载数据失败");
				return;
			}
			// nodes is replaced before the adapter is built, so the click listener and the adapter
			// work on the same list.
			nodes = new TreeDataProvider(KnowledgeTreeActivity.this, knowledgeJson).getDataSource_dialog();
			treeAdapter = new ArrayAdapter<TreeElement>(KnowledgeTreeActivity.this,
					android.R.layout.simple_list_item_1, nodes) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = (TextView) super.getView(position, convertView, parent);
					TreeElement e = nodes.get(position);
					// The prefix is minus for an open parent, plus for a closed one and a dot for
					// a leaf.
					tv.setText((e.isHasChild() ? (e.isExpanded() ? "－ " : "＋ ") : "· ") + e.getName());
					// Indent grows with depth: 30 pixels plus 40 per level, so a level 2 row
					// starts at 110.
					tv.setPadding(30 + e.getLevel() * 40, tv.getPaddingTop(), 0, tv.getPaddingBottom());
					return tv;
				}
			};
			lvContent.setAdapter(treeAdapter);
		}
	}
}
