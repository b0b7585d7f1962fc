/*
 * Lists the knowledge points for the user's default grade and subject and opens a video screen for
 * the one tapped. initView reads the default subject and grade codes from preferences and gets the
 * subject name and book type from Stage_Grade_Service. It binds the list to an adapter over the
 * shared knowledgeList, then starts GetKnowledgeTask with grade, subject and book type. The task
 * fetches JSON in the background and, on the UI thread, refills knowledgeList, resizes the list
 * and notifies the adapter. The tree icon opens KnowledgeTreeActivity.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.KnowledgeAdapter;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.ListViewUtility;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronousCounsellingActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "SynchronousCounsellingActivity";
    private ListView lvKonwledges;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * replaced; the item click handler indexes into it by position.
     */
    private List<KnowledgeEntity> knowledgeList = new ArrayList<KnowledgeEntity>();
    private KnowledgeAdapter knowledgeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_synchronous_counselling);
        MyApplication.getInstance().addActvity(this);
        initView();
    }

    private void initView() {
        hideBtnRight();
        getBtn_Left().setOnClickListener(this);
        // Both codes fall back to "" when nothing is stored, and those empty values then reach the
        // lookups and the request URL.
        String defaultSubjectCode = PreferenceUtils.getPrefString(this, "default_subject_code",
                "");
        String defaultSubjectName = Stage_Grade_Service.getInstance().getSubjectName(defaultSubjectCode);
        String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code", "");
        String bookType = Stage_Grade_Service.getInstance().getBookTypeWithConfig(gradeCode, defaultSubjectCode);

        setTitle(defaultSubjectName + " | 同步辅导");
        findViewById(R.id.iv_other_knowledges).setOnClickListener(this);
        lvKonwledges = (ListView) findViewById(R.id.lv_knowledges);
        knowledgeAdapter = new KnowledgeAdapter(this, knowledgeList);
        lvKonwledges.setAdapter(knowledgeAdapter);
        // This sizes the list while it is still empty; onPostExecute sizes it again once the data
        // arrives.
        ListViewUtility.setListViewHeightBasedOnChildren(lvKonwledges);
        lvKonwledges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(
                        SynchronousCounsellingActivity.this,
                        KnowledgeVideoActivity.class);
                // The entity at the tapped position is passed whole under the extra key
                // "Knowledge".
                intent.putExtra("Knowledge", knowledgeList.get(position));
                // 打开Activity
                startActivity(intent);

            }
        });
        // The argument order must match params[0..2] in doInBackground: grade, subject, then book
        // type.
        new GetKnowledgeTask().execute(gradeCode, defaultSubjectCode, bookType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_btn_back:
                finish();
                break;
            case R.id.iv_other_knowledges:
                Intent intent = new Intent(this,
                        KnowledgeTreeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 获取所有知识点
     */
    class GetKnowledgeTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Raw JSON array text, set in the background and parsed in onPostExecute.
         */
        private String KnowledgeJson;

        @Override
        protected Boolean doInBackground(String... params) {
            String gradeCode = params[0];
            String subjectCode = params[1];
            String bookType = params[2];
            // The request path has the form
            // knowledge/all/subject/S/grade/G/bookType/B/date/D/offset/30. D is the value from
            // TimeUtil.getDate_MD and the offset is fixed at 30.
            String date = TimeUtil.getDate_MD();
            try {
                String url = Constant.POST_IP + "knowledge/all/subject/"
                        + subjectCode + "/grade/" + gradeCode + "/bookType/"
                        + bookType + "/date/" + date + "/offset/30";
                Log.i(TAG, "请求知识点  ===  " + url);
                KnowledgeJson = HttpUtils.get(url);
                Log.i(TAG, "同步辅导 获取知识点 ==   " + KnowledgeJson);

            } catch (HttpUtils.ApiException e) {
                // Every caught failure returns false, so onPostExecute leaves the list and adapter
                // as they were.
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Clearing before reparsing keeps a repeated run from adding duplicate entries.
                if (!knowledgeList.isEmpty()) {
                    knowledgeList.clear();
                }
                try {
                    // If a JSONException occurs partway through the array, the entries added so
                    // far stay, and the height and adapter refresh below still run with that
                    // partial list.
                    JSONArray jsonArray = new JSONArray(KnowledgeJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        KnowledgeEntity bean = new KnowledgeEntity();
                        bean.setCode(object.getString("code"));
                        bean.setName(object.getString("name"));
                        bean.setParentCode(object.getString("parentCode"));
                        knowledgeList.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The height depends on the number of children, so it is recomputed after the list
                // changes and before the adapter is notified.
                ListViewUtility
                        .setListViewHeightBasedOnChildren(lvKonwledges);
                knowledgeAdapter.notifyDataSetChanged();

            }
            super.onPostExecute(result);
        }
    }
}
