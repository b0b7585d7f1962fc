/*
 * Builds a knowledge point tree in its constructor. It parses the flat JSON array, replaces the
 * KNOWLEDGE table with its rows in one transaction and caches the JSON. It then reads the table
 * back from parent code "0" downward and links TreeElement nodes to their parents. roots keeps
 * only the top level; deeper nodes hang off their parents' child lists.
 */
package com.valtetro.goodstudent.primary.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valtetro.goodstudent.primary.db.KnowledgeDB_Service;
import com.valtetro.goodstudent.primary.db.SQLiteOpenHelper;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点树。treeJson 是 knowledge/all/subject/{s}/grade/{g}/booktype/{b}/query 返回的扁平数组：
 * [{"code","name","parentCode"（顶层为 "0"）,"isleaf","chk"（"true" 可看视频、做练习）,
 * "gradeCode","subjectCode","booktype"}, ...]。
 * 各行先存入本地表 KNOWLEDGE（替换表中原有的树），再从顶层起按 parentCode 逐层读出，建成 TreeElement 树。
 */
public class TreeDataProvider {
	private KnowledgeDB_Service service = KnowledgeDB_Service.getInstance();
	/**
	 * Top-level nodes only, in the order the table returns them for parent code "0".
	 */
	private List<TreeElement> roots = new ArrayList<TreeElement>();
	/**
	 * After the loop these hold the last row's codes, and addChilds filters every level by them,
	 * so stored rows with other codes are not read back.
	 */
	private String gradeCode = "";
	private String subjectCode = "";
	private String booktype = "";

	public TreeDataProvider(Context context, String treeJson) {
		// 整个建树过程持有一个连接，各次 insert / 查询共用它
		SQLiteDatabase db = SQLiteOpenHelper.getInstance().getWritableDatabase();
		try {
			JSONArray rows = new JSONArray(treeJson);
			db.beginTransaction();
			try {
				service.deleteAll();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					gradeCode = row.optString("gradeCode");
					subjectCode = row.optString("subjectCode");
					booktype = row.optString("booktype");
					service.insert(row.optString("name"), row.optString("code"), row.optString("isleaf"),
							row.optString("parentCode"), row.optString("chk"), gradeCode, subjectCode, booktype);
				}
				// Reached only if every row parsed, so a JSONException mid-loop rolls back the
				// delete and the inserts together.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// insert() 把同一个键 grade+subject+booktype 记成 boolean，而 Tab_CasperActivity 在这个键下缓存树的 JSON，写回它
			if (rows.length() > 0) {
				PreferenceUtils.setPrefString(context, gradeCode + subjectCode + booktype, treeJson);
			}
			addChilds(null, "0");
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			SQLiteOpenHelper.getInstance().close();
		}
	}

	/**
	 * Builds depth first: each node's whole subtree is built before its next sibling, and the
	 * TreeElement constructor appends the node to its parent's childs. For rows A (parent "0") and
	 * B (parent A), roots is [A] and B sits at level 1 under A.
	 */
	private void addChilds(TreeElement parent, String parentCode) {
		for (KnowledgeBean bean : service.getKnowledegByParentCode(parentCode, subjectCode, gradeCode, booktype)) {
			TreeElement element = new TreeElement(bean.getCode(), bean.getName(), bean.getChk(), parent);
			if (parent == null) {
				roots.add(element);
			}
			addChilds(element, bean.getCode());
		}
	}

	/**
	 * 顶层节点（level 0，均未展开）的新列表，调用者可以增删其中的行
	 */
	public List<TreeElement> getDataSource_dialog() {
		// A copy, so callers adding or removing rows leave roots unchanged.
		return new ArrayList<TreeElement>(roots);
	}
}
