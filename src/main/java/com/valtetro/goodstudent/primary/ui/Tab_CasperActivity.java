/*
 * Shows a study-plan screen for the logged-in user: a chosen knowledge point with its path, a
 * chart of plan entries under seven day labels, and overall and friend rankings. Each resume
 * reloads the default grade, subject and book type from preferences and, with a logged-in user,
 * asks the server for a knowledge path. A path reply starts the plan and ranking requests, while
 * no path opens a reminder that leads to the knowledge tree dialog. The tree JSON comes from a
 * preference cache keyed by grade code, subject code and book type, and a server fetch fills it on
 * a miss. Picking a leaf in the tree sends the same plan and ranking requests with the new path,
 * and swipes on the scroll view move the day labels by whole weeks, never past the week ending
 * today.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.PathdApter;
import com.valtetro.goodstudent.primary.bean.BookTypeEntity;
import com.valtetro.goodstudent.primary.bean.KnowledgeBean;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.bean.KnowledgePathBean;
import com.valtetro.goodstudent.primary.bean.TreeDataProvider;
import com.valtetro.goodstudent.primary.bean.TreeElement;
import com.valtetro.goodstudent.primary.bean.XBaBean;
import com.valtetro.goodstudent.primary.bean.XbSocreBean;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own views and the scroll view's swipe callbacks, both registered in
 * onCreateView.
 */
public class Tab_CasperActivity extends Fragment implements OnClickListener, MyScrollView.GuestureListener {
    private final String TAG = "Tab_CasperActivity";
    /**
     * Set by casting the host in onCreateView, so the fragment must sit in a HomeActivity or that
     * cast throws.
     */
    private HomeActivity activity;

    /**
     * Kept once built, so reopening it from layout3 shows the same tree with its rows expanded or
     * collapsed as they were left.
     */
    private KnowledgeTreeDialog kDialog;
    private TreeDataProvider provider;
    private LinearLayout layout;
    private MyScrollView mScrollView;
    /**
     * Replaced by a new instance on each plan reply; the swipe callbacks redraw it only when one
     * exists.
     */
    private ChartView chartView;
    private TextView tv_top_all;         //《学霸天赋》全部排名
    private TextView tv_top_friends;     //《学霸天赋》朋友排名
    private TextView tv_endTime;        //《学霸天赋》排名截止时间
    private View loginRemind;            //登录提示
    private TextView tv_knowledgeSelected;    //选择的知识点

    private View view;

    //------------------------------------------------------------------------------------------

    private String defaultSubjectCode;
    private String subjectName;
    private String gradeCode;
    private String gradeName;
    private String bookType;

    /**
     * Flat list of the rows the tree dialog shows, in tree order. The dialog replaces it with the
     * provider's list, then inserts and removes rows as branches open and close, so the adapter
     * built on it must be notified after each change.
     */
    private List<TreeElement> nodes = new ArrayList<TreeElement>();

    private ListView lvContent;
    private HorizontalListView lvPath;

    private String tem_knowledgeName;//学霸计划：临时存放知识点名称
    private String tem_knowledgeCode;//学霸计划：临时存放知识点Code


    private TreeViewAdapter treeViewAdapter;

    /**
     * Names on the current knowledge path, top first. It is filled by a leaf tap in the tree
     * dialog or by the path reply, and cleared before each refill.
     */
    private List<String> tableList = new ArrayList<String>();
    /**
     * The seven day-label views, oldest day first; changeWeek indexes them 0 to 6.
     */
    private List<MyTextView> myTextViews = new ArrayList<>();

    /**
     * 86,400,000 ms. The int product fits, and the long type makes products such as 7 * oneDay use
     * long arithmetic.
     */
    private final long oneDay = 24 * 60 * 60 * 1000;  //一天

    private long currentTime; //当前时间
    /**
     * Last day of the shown seven-day window. The swipe callbacks move it by whole weeks.
     */
    private long temp_time;  //临时存放当前时间

    /**
     * Day labels of the shown window, oldest first. It is handed to the chart so that the chart
     * and the labels show the same days.
     */
    private List<String> times = new ArrayList<>();

    //------------------------------------------------------------------------------------------
    /**
     * 知识点树适配器
     */
    private class TreeViewAdapter extends ArrayAdapter {

        /**
         * mfilelist is the caller's list itself, not a copy, so row edits made by the dialog reach
         * this adapter.
         */
        private LayoutInflater mInflater;
        private List<TreeElement> mfilelist;

        /**
         * Icons by tree level: iconPlus for collapsed branches and iconCut for expanded ones cover
         * levels 0 to 3, and iconEnd_K for leaves covers levels 0 to 4.
         */
        public int[] iconPlus = new int[]{R.drawable.plus_0, R.drawable.plus_1,
                R.drawable.plus_2, R.drawable.plus_3};
        public int[] iconCut = new int[]{R.drawable.cut_0, R.drawable.cut_1,
                R.drawable.cut_2, R.drawable.cut_3};
        public int[] iconEnd = new int[]{R.drawable.icon_end00, R.drawable.icon_end11,
                R.drawable.icon_end22, R.drawable.icon_end33};

        public int[] iconEnd_K = new int[]{R.drawable.end_0, R.drawable.end_1, R.drawable.end_2,
                R.drawable.end_3, R.drawable.end_4};

        public TreeViewAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mfilelist = objects;
        }

        @Override
        public int getCount() {
            return mfilelist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row's element; the dialog reads rows from nodes by
            // position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        /**
         * Decides whether a row draws the vertical connector down to the next row. The result is
         * true only when a next row exists, both rows share a top note, and either their parent
         * codes differ or the current row's parent code is not "0". Example: two adjacent rows
         * that both have parent code "0" and the same top note give false, so the first row ends
         * with the horizontal line.
         */
        private boolean nextHasRelation(final int position) {

            boolean flag = false;
            TreeElement currentElement = mfilelist.get(position);
            if (getCount() - 1 != position) {
                TreeElement nextElment = mfilelist.get(position + 1);
                if (nextElment != null) {
                    if ((!(currentElement.getParentCode()).equals(nextElment.getParentCode())
                            || !(currentElement.getParentCode()).equals("0"))
                            && (currentElement.getTopNote()).equals(nextElment.getTopNote())) {
                        flag = true;
                    }
                }
            }
            return flag;
        }


        public class ViewHolder {
            TextView text;
            ImageView icon;
            View line_v, line_h;
            View videoLayout, testLayout, meauLayout;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a fresh row on every call instead of reusing convertView, so each row gets
            // its own holder and listeners bound to this position's element.
            convertView = mInflater.inflate(R.layout.mainframe, null);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.treetext);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.line_v = convertView.findViewById(R.id.lineView);
            holder.line_h = convertView.findViewById(R.id.line_h);
            holder.videoLayout = convertView.findViewById(R.id.layout_video);
            holder.testLayout = convertView.findViewById(R.id.layout_test);
            holder.meauLayout = convertView.findViewById(R.id.layout_meau);

            convertView.setTag(holder);
            // Final so the click listeners below can capture this row's element.
            final TreeElement element = mfilelist.get(position);


            // Opens the video screen for this knowledge point, passing its code, name and parent
            // code in a KnowledgeEntity extra.
            holder.videoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KnowledgeEntity knowledgeEntivy = new KnowledgeEntity();
                    knowledgeEntivy.setCode(element.getCode());
                    knowledgeEntivy.setName(element.getName());
                    knowledgeEntivy.setParentCode(element.getParentCode());
                    Intent VideoIntent = new Intent(activity, KnowledgeVideoActivity.class);
                    VideoIntent.putExtra("Knowledge", knowledgeEntivy);
                    startActivity(VideoIntent);
                }
            });

            // Starts exercises at difficulty level 1. With no logged-in user, the tap does
            // nothing.
            holder.testLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KnowledgeEntity knowledgeEntity = new KnowledgeEntity();
                    knowledgeEntity.setCode(element.getCode());
                    knowledgeEntity.setName(element.getName());
                    knowledgeEntity.setParentCode(element.getParentCode());
                    if (Constant.userLogin != null && Constant.userLogin.getLoginStatus()) {
                        Intent exeIntent = new Intent(activity, ExerciseActivity.class);
                        exeIntent.putExtra("Knowledge", knowledgeEntity);
                        exeIntent.putExtra("difficultyLevel", 1);
                        startActivity(exeIntent);
                    }
                }
            });


            // Exactly one of the two connector lines is shown: the vertical one when
            // nextHasRelation holds, the horizontal one otherwise.
            if (nextHasRelation(position)) {

                holder.line_v.setVisibility(View.VISIBLE);
                holder.line_h.setVisibility(View.GONE);
            } else {
                holder.line_v.setVisibility(View.GONE);
                holder.line_h.setVisibility(View.VISIBLE);
            }

            // level indexes the icon arrays, so it must lie within their ranges.
            int level = element.getLevel();
            holder.text.setText(element.getName());

            // A collapsed branch gets the plus icon, an expanded branch the cut icon, and a leaf
            // the end icon.
            if (element.isHasChild() && !element.isExpanded()) {

                holder.icon.setImageResource(iconPlus[level]);
            } else if (element.isHasChild() && element.isExpanded()) {
                holder.icon.setImageResource(iconCut[level]);
            } else if (!element.isHasChild()) {
                holder.icon.setImageResource(iconEnd_K[level]);
            }
            // Only rows whose chk is the string "true" show the video and test menu.
            if (element.getChk().equals("true")) {
                holder.meauLayout.setVisibility(View.VISIBLE);
            } else {
                holder.meauLayout.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
    //------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (HomeActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_casper, null);

        layout = (LinearLayout) view.findViewById(R.id.layout_view);
        mScrollView = (MyScrollView) view.findViewById(R.id.scrollview);

        // Swipes on the scroll view arrive in fillingToLeft and fillingToRinght.
        mScrollView.setmGuestureListener(Tab_CasperActivity.this);
        loginRemind = view.findViewById(R.id.layout_login_remind);

        //------------------------------------------------------------------------------------------
        view.findViewById(R.id.layout_top).setOnClickListener(this);  //学霸天赋
        view.findViewById(R.id.layout_warXB).setOnClickListener(this);    //战学霸

        // The fragment object outlives its view, so after a view rebuild the list still holds the
        // old seven labels. Clearing it keeps indexes 0 to 6 pointing at the new views.
        if (!myTextViews.isEmpty()) {
            myTextViews.clear();
        }
        myTextViews.add((MyTextView) view.findViewById(R.id.data1));
        myTextViews.add((MyTextView) view.findViewById(R.id.data2));
        myTextViews.add((MyTextView) view.findViewById(R.id.data3));
        myTextViews.add((MyTextView) view.findViewById(R.id.data4));
        myTextViews.add((MyTextView) view.findViewById(R.id.data5));
        myTextViews.add((MyTextView) view.findViewById(R.id.data6));
        myTextViews.add((MyTextView) view.findViewById(R.id.data7));

        // Taken once per view creation; the week window and the highlighted label are both
        // measured from it.
        currentTime = TimeUtil.getDateForLong(); //重置当前时间
        temp_time = currentTime;
        //------------------------------------------------------------------------------------------
        tv_knowledgeSelected = (TextView) view.findViewById(R.id.tv_knowledge_selected);
        // layout3 opens the knowledge tree for choosing a knowledge point; onClick handles it.
        view.findViewById(R.id.layout3).setOnClickListener(this);

        //------------------------------------------------------------------------------------------
        tv_top_all = (TextView) view.findViewById(R.id.tv_top_all);              //《学霸天赋》全部排名
        tv_top_friends = (TextView) view.findViewById(R.id.tv_top_friends);      //《学霸天赋》朋友排名
        tv_endTime = (TextView) view.findViewById(R.id.tv_end_time);             //《学霸天赋》截止时间
        //------------------------------------------------------------------------------------------
        lvPath = (HorizontalListView) view.findViewById(R.id.hlv);

        return view;
    }


    /**
     * Refills times and the seven labels for the week ending on the given time: label i shows the
     * day that lies 6 - i days earlier, so label 0 is six days back and label 6 is that day
     * itself. Only a label equal to today's day gets the tv_hasAccount color. Example: with the
     * window one week back, the labels run from thirteen to seven days ago, none matches today,
     * and all of them are grey.
     */
    private void changeWeek(long temp_time) {
        if (!times.isEmpty()) {
            times.clear();
        }
        for (int i = 0; i < 7; i++) {
            times.add(TimeUtil.getDate_MM_DD(temp_time - oneDay * (6 - i)));
            myTextViews.get(i).setText(times.get(i));
            if (TimeUtil.getDate_MM_DD(currentTime).equals(times.get(i))) {
                myTextViews.get(i).setTextColor(getResources().getColor(R.color.tv_hasAccount));
            } else {
                myTextViews.get(i).setTextColor(getResources().getColor(R.color.tv_grey));
            }

        }
    }

    /**
     * Builds a fresh chart for a plan reply and replaces any earlier one in layout.
     */
    private void initChartView(List<XBaBean> xbList) {
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        // Resets the day labels, and the swipe window with them, to the week ending today.
        temp_time = currentTime;
        changeWeek(currentTime);
        chartView = new ChartView(activity, xbList);
        // The height grows by 73 per entry after the first, plus 10. GetXbPlanTask's six-entry
        // minimum gives 5 * 73 + 10 = 375.
        chartView.setMinimumHeight((xbList.size() - 1) * 73 + 10);
        chartView.setMinimumWidth(500);
        // The chart gets the same times list the labels were just filled from.
        chartView.setDays(times);
        chartView.invalidate();
        layout.addView(chartView);
    }


    /**
     * With a logged-in user, hides the login reminder and requests the knowledge path for the
     * username and the grade and subject names read in onResume. Otherwise it shows the reminder
     * and sends nothing.
     */
    private void initView(View view) {
        if (Constant.userLogin != null && Constant.userLogin.getLoginStatus()) {
            loginRemind.setVisibility(View.GONE);
            String jsonString = null;
            try {
                JSONObject valuePairs = new JSONObject();
                valuePairs.put("username", Constant.userLogin.getUserInfo().getUserName());
                valuePairs.put("grade", gradeName);
                valuePairs.put("subject", subjectName);
                jsonString = valuePairs.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new GetKnowledgePathTask().execute(jsonString);
        } else {
            loginRemind.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        // Rereads the defaults on every resume, so a grade or subject change made elsewhere is
        // picked up; bookType depends on both codes. initView needs the view from onCreateView,
        // which runs before onResume.
        defaultSubjectCode = PreferenceUtils.getPrefString(activity, "default_subject_code", "");
        subjectName = Stage_Grade_Service.getInstance().getSubjectName(defaultSubjectCode);
        gradeCode = PreferenceUtils.getPrefString(activity, "default_grade_code", "");
        gradeName = Stage_Grade_Service.getInstance().getGradeName(gradeCode);
        bookType = Stage_Grade_Service.getInstance().getBookTypeWithConfig(gradeCode, defaultSubjectCode);

        initView(view);
        super.onResume();
    }

    /**
     * Reminder shown when the server returns no knowledge path. Its action opens the knowledge
     * tree, either from the preference cache or after a server fetch, then closes the reminder.
     * Because it is not cancelable, back does not close it.
     */
    private void showDialog_Remind() {
        View view = View.inflate(activity, R.layout.remind_fragment_dialog, null);
        View selectKnowledge = view.findViewById(R.id.ll_selectKnowledge);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).create();

        selectKnowledge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same cache key GetKnowledgeTreeTask writes: grade code, subject code and
                // book type joined.
                String localKnowledges = PreferenceUtils.getPrefString(activity, gradeCode + defaultSubjectCode + bookType, null);
                if (localKnowledges == null) {
                    new GetKnowledgeTreeTask().execute(defaultSubjectCode, gradeCode, bookType);
                } else {
                    kDialog = new KnowledgeTreeDialog(activity, "选择知识点");
                    kDialog.setCancelable(false);
                    kDialog.show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show(): showing the AlertDialog installs its own layout, which this call
        // replaces with the inflated view.
        dialog.getWindow().setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // layout_top opens the rankings, layout_warXB opens the war screen, and layout3 opens the
        // knowledge tree.
        switch (v.getId()) {
            case R.id.layout_top:
                Intent intent = new Intent(activity, RankinglistActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_warXB:
                Intent warIntent = new Intent(activity, WarCasperActivity.class);
                startActivity(warIntent);
                break;
            case R.id.layout3:
                // Choosing a knowledge point needs a logged-in user, as the plan does.
                if (Constant.userLogin == null || !Constant.userLogin.getLoginStatus()) {
                    break;
                }
                // An existing dialog is shown again with its expanded state. Only the first open
                // reads the cache or fetches the tree.
                if (kDialog != null) {
                    if (!kDialog.isShowing()) {
                        kDialog.show();
                    }
                } else {
                    String localKnowledges = PreferenceUtils.getPrefString(activity, gradeCode + defaultSubjectCode + bookType, null);
                    if (localKnowledges == null) {
                        new GetKnowledgeTreeTask().execute(defaultSubjectCode, gradeCode, bookType);
                    } else {
                        kDialog = new KnowledgeTreeDialog(activity, "选择知识点");
                        kDialog.show();
                    }
                }
                break;
        }
    }


    /**
     * Moves the window one week later, toward today. Because the window starts at today and moves
     * in seven-day steps, its last day equals today's day exactly on the newest week, and then the
     * swipe does nothing.
     */
    @Override
    public void fillingToLeft() {
        System.out.println("回调  left");
        if (!TimeUtil.getDate_MM_DD(temp_time).equals(TimeUtil.getDate_MM_DD(currentTime))) {
            temp_time += 7 * oneDay;
            changeWeek(temp_time);
            if (chartView != null) {
                chartView.setDays(times);
                chartView.invalidate();
            }
        }
    }

    /**
     * Moves the window one week earlier, with no lower limit. The chart, when it exists, gets the
     * new labels and is redrawn.
     */
    @Override
    public void fillingToRinght() {
        System.out.println("回调  right");
        temp_time -= 7 * oneDay;
        changeWeek(temp_time);
        if (chartView != null) {
            chartView.setDays(times);
            chartView.invalidate();
        }
    }


    //----------------------------------------------------------------------------------

    class KnowledgeTreeDialog extends Dialog {
        private String title;
        private List<BookTypeEntity> mlist;
        private TreeDataProvider provider;
        private Context context;

        /**
         * Uses the Translucent_NoTitle style. The tree is built in onCreate, which Dialog runs
         * once per instance on its first show, so a kept instance reopens with its rows as they
         * were.
         */
        public KnowledgeTreeDialog(Context context, String title) {
            super(context, R.style.Translucent_NoTitle);
            this.context = context;
            this.title = title;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {

            setContentView(R.layout.dialog_knowledge_tree);
            lvContent = (ListView) findViewById(R.id.lv_content);
            TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
            tvTitle.setText(title);
            // Reads the tree JSON from the preference cache, which every caller fills before
            // building the dialog. The provider's list becomes the fragment's nodes, shared with
            // the adapter.
            String localKnowledges = PreferenceUtils.getPrefString(activity, gradeCode + defaultSubjectCode + bookType, null);
            provider = new TreeDataProvider(activity, localKnowledges);
            nodes = provider.getDataSource_dialog();
            treeViewAdapter = new TreeViewAdapter(activity, R.layout.mainframe, nodes);
            lvContent.setAdapter(treeViewAdapter);
            lvContent.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // tableList is cleared on every tap, branch taps included.
                    if (!tableList.isEmpty()) {
                        tableList.clear();
                    }
                    TreeElement currentElement = nodes.get(position);
                    if (!currentElement.isHasChild()) {
                        // Collects the names from the root down to the tapped leaf. Levels 0 to 4
                        // are handled, as far as the adapter's icon tables reach.
                        switch (currentElement.getLevel()) {
                            case 0:
                                tableList.add(currentElement.getName());
                                break;
                            case 1:
                                tableList.add(currentElement.getParent().getName());
                                tableList.add(currentElement.getName());
                                break;
                            case 2:
                                tableList.add(currentElement.getParent().getParent().getName());
                                tableList.add(currentElement.getParent().getName());
                                tableList.add(currentElement.getName());
                                break;
                            case 3:
                                tableList.add(currentElement.getParent().getParent().getParent().getName());
                                tableList.add(currentElement.getParent().getParent().getName());
                                tableList.add(currentElement.getParent().getName());
                                tableList.add(currentElement.getName());
                                break;
                            case 4:
                                tableList.add(currentElement.getParent().getParent().getParent().getParent().getName());
                                tableList.add(currentElement.getParent().getParent().getParent().getName());
                                tableList.add(currentElement.getParent().getParent().getName());
                                tableList.add(currentElement.getParent().getName());
                                tableList.add(currentElement.getName());
                                break;
                            default:
                                System.out.println("层级太深了，还未开发");

                        }
                        // The tapped leaf becomes the plan's parent knowledge; its name and code
                        // go into the request below.
                        tem_knowledgeCode = currentElement.getCode();
                        tem_knowledgeName = currentElement.getName();

                        // The top name goes to tv_knowledgeSelected and the rest, in order, to the
                        // horizontal path list. Example: tapping leaf C under B under A shows A in
                        // the text and B, C in the path list.
                        List<String> knowledgePath = new ArrayList<String>();
                        for (int i = 0; i < tableList.size(); i++) {
                            if (i == 0) {
                                tv_knowledgeSelected.setText(tableList.get(i));
                            } else {
                                knowledgePath.add(tableList.get(i));
                            }
                        }
                        PathdApter pathdApter = new PathdApter(activity, knowledgePath);
                        lvPath.setAdapter(pathdApter);
                        // Closed before the requests start; the kept instance can be reopened
                        // later.
                        kDialog.dismiss();
                        String jsonString = null;
                        try {
                            // Joins the names with "@" and drops the trailing one: A, B, C gives
                            // "A@B@C@" and then "A@B@C", the format the path reply is later split
                            // on.
                            String path = "";
                            for (int i = 0; i < tableList.size(); i++) {
                                path = path + tableList.get(i) + "@";
                            }
                            JSONObject valuePairs = new JSONObject();
                            valuePairs.put("username", Constant.userLogin.getUserInfo().getUserName());
                            valuePairs.put("mobile", PreferenceUtils.getPrefString(activity, "user_account", ""));
                            valuePairs.put("grade", gradeName);
                            // The subject code and name are reread from preferences before
                            // sending, while the grade name is the one read in onResume.
                            defaultSubjectCode = PreferenceUtils.getPrefString(activity, "default_subject_code", "");
                            subjectName = Stage_Grade_Service.getInstance().getSubjectName(defaultSubjectCode);
                            valuePairs.put("subject", subjectName);
                            valuePairs.put("parentKnowledge", tem_knowledgeName);
                            valuePairs.put("parentKnowledgeCode", tem_knowledgeCode);
                            valuePairs.put("knowledgePath", path.substring(0, path.length() - 1));
                            jsonString = valuePairs.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Starts the plan request, whose reply rebuilds the chart, and the ranking
                        // request, whose reply fills the ranking texts.
                        new GetXbPlanTask().execute(jsonString);
                        new GetXbSocreTask().execute(Constant.userLogin.getUserInfo().getUserName());

                    } else  //如果有子类，可展开和合并
                    {
                        // Collapse clears the flag, then removes the run of following rows deeper
                        // than this one, which in tree order are its visible descendants. Example:
                        // a level-1 row at 2 followed by level-2 rows at 3 and 4 and a level-1 row
                        // at 5 loses rows 3 and 4; the loop stops at row 5 or at the end of the
                        // list.
                        if (nodes.get(position).isExpanded())  //若展开
                        {
                            nodes.get(position).setExpanded(false);
                            TreeElement element = nodes.get(position);
                            int g = position + 1;
                            ArrayList<TreeElement> temp = new ArrayList<TreeElement>();
                            while (g < nodes.size() && element.getLevel() < nodes.get(g).getLevel()) {
                                temp.add(nodes.get(g));
                                ++g;
                            }

                            nodes.removeAll(temp);
                            treeViewAdapter.notifyDataSetChanged();
                        }
                        else  //若合并
                        {
                            // Expand gives each child the level parent + 1, which the icon arrays
                            // and the collapse loop rely on.
                            TreeElement parentElement = nodes.get(position);
                            parentElement.setExpanded(true);
                            int level = parentElement.getLevel();
                            int childLevel = level + 1;


                            // Each child is inserted after the one before it, directly under the
                            // parent, so the children keep the tree's order. Children are marked
                            // collapsed, so their own descendants stay out of the list until they
                            // are expanded.
                            int index = position;
                            for (TreeElement element : parentElement.getChilds()) {
                                element.setLevel(childLevel);
                                element.setExpanded(false);
                                nodes.add(++index, element);
                            }

                            // Redraws from nodes, which is the adapter's own list.
                            treeViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }); // end setOnItemClickListener
        }
    }

    /**
     * 获取知识点树
     */
    public class GetKnowledgeTreeTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The parameters are kept in fields so onPostExecute can build the cache key; they arrive
         * as subject code, grade code, book type.
         */
        private String subject;
        private String grade;
        private String bookType;
        private String knowledgeJson;
        private List<KnowledgeBean> knowledges;

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed in onPostExecute, whether or not the fetch
            // worked.
            DialogUtil.showProgressDialog(activity, "数据加载中... ");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            subject = params[0];
            grade = params[1];
            bookType = params[2];
            boolean result;
            try {
                // GET on knowledge/all/subject/{subject}/grade/{grade}/booktype/{bookType}/query
                // under POST_IP.
                String url = Constant.POST_IP + "knowledge/all/subject/"+ subject+"/grade/"+ grade+"/booktype/" + bookType +"/query";
                Log.i(TAG, "获取知识点树url   =  " + url);
                knowledgeJson = HttpUtils.get(url);
                Log.i(TAG, "其他知识点  = " + knowledgeJson);
                // Success means only that a body arrived; the body is not parsed here.
                result = true;
            } catch (HttpUtils.ApiException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DialogUtil.closeProgressDialog();
            if (result) {
                // Caches under grade + subject + bookType, which equals the gradeCode +
                // defaultSubjectCode + bookType key the readers use, so later opens skip the
                // fetch. The dialog is built only after this write because its onCreate reads the
                // cache. On failure nothing opens.
                PreferenceUtils.setPrefString(activity, grade + subject + bookType, knowledgeJson);
                kDialog = new KnowledgeTreeDialog(activity, "选择知识点");
                kDialog.setCancelable(false);
                kDialog.show();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * 《学霸计划》获取学霸计划
     */
    class GetXbPlanTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Filled in the background and passed to initChartView; each request uses a new task and a
         * new list.
         */
        private List<XBaBean> xbPlans = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result;
            try {
                Log.i(TAG, "获取学霸计划 json  =  " + params[0]);
                // Posts the same JSON shape that the dialog and GetKnowledgePathTask build; the
                // reply must be a JSON array of plan entries.
                String responseJson = HttpUtils.doPost(Constant.POST_IP + "xbplan/myxbplan/getbyparentcode.json", params[0]);
                Log.i(TAG, "获取学霸计划 responseJson  =  " + responseJson);

                JSONArray jsonArray = new JSONArray(responseJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry must carry getcolor, knowledge, knowledgeCode and time, or
                    // getString throws and the whole task reports failure.
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    XBaBean bean = new XBaBean();
                    bean.setGetcolor(object.getString("getcolor"));
                    bean.setKnowledge(object.getString("knowledge"));
                    bean.setKnowledgeCode(object.getString("knowledgeCode"));
                    bean.setTime(object.getString("time"));
                    xbPlans.add(bean);
                }
                System.out.println("学霸计划条数 = " + xbPlans.size());
                // Pads the list with blank-knowledge entries: under six entries it is filled to
                // exactly six, and at six or more one blank is added. Example: 2 entries get 4
                // blanks, and 6 entries get 1 blank for 7 in all.
                int count = xbPlans.size();
                if (count < 6) {
                    for (int i = 0; i < 6 - count; i++) {
                        XBaBean bean = new XBaBean();
                        bean.setKnowledge("");
                        xbPlans.add(bean);
                    }
                } else {
                    XBaBean bean = new XBaBean();
                    bean.setKnowledge("");
                    xbPlans.add(bean);
                }
                System.out.println("总条数  ==" + xbPlans.size());

                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the earlier chart stays as it was.
            if (result) {
                initChartView(xbPlans);
            }
            super.onPostExecute(result);
        }
    }


    /**
     * 获取知识点路径
     */
    public class GetKnowledgePathTask extends AsyncTask<String, Void, Boolean> {

        private KnowledgePathBean knowledgePath;

        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(activity, "数据加载中... ");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String jsonParam = params[0];
            boolean result;
            try {
                Log.i(TAG, "获取知识点路径json  =  " + params[0]);
                String responseJson = HttpUtils.doPost(Constant.POST_IP + "xbplan/myxbplan/getknowledgepath.json", jsonParam);
                knowledgePath = JsonUtil.getEntityFromJson(responseJson, KnowledgePathBean.class);

                System.out.println("knowledgePath  =  " + knowledgePath);
                result = knowledgePath != null && knowledgePath.getKnowledgePath() != null;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DialogUtil.closeProgressDialog();
            if (result) {

                // The plan request uses the server's returned grade, subject and parent knowledge,
                // not this fragment's preferences.
                String jsonString = null;
                try {
                    JSONObject valuePairs = new JSONObject();
                    valuePairs.put("username", Constant.userLogin.getUserInfo().getUserName());
                    valuePairs.put("mobile", PreferenceUtils.getPrefString(activity, "user_account", ""));
                    valuePairs.put("grade", knowledgePath.getGrade());
                    valuePairs.put("subject", knowledgePath.getSubject());
                    valuePairs.put("parentKnowledge", knowledgePath.getParentKnowledge());
                    valuePairs.put("parentKnowledgeCode", knowledgePath.getParentKnowledgeCode());
                    valuePairs.put("knowledgePath", knowledgePath.getKnowledgePath());

                    jsonString = valuePairs.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Splits the path on "@": "A@B@C" puts A in tv_knowledgeSelected and B, C in the
                // path list, matching what a leaf tap in the dialog shows.
                String[] knowledge = knowledgePath.getKnowledgePath().split("@");
                if (!tableList.isEmpty()) {
                    tableList.clear();
                }
                String topKnowledge = "";
                for (int i = 0; i < knowledge.length; i++) {
                    if (i == 0) {
                        topKnowledge = knowledge[i];
                    } else {
                        tableList.add(knowledge[i]);
                    }
                }
                tv_knowledgeSelected.setText(topKnowledge);
                PathdApter pathdApter = new PathdApter(activity, tableList);
                lvPath.setAdapter(pathdApter);
                new GetXbPlanTask().execute(jsonString);
                //更新全部和朋友排名
                new GetXbSocreTask().execute(Constant.userLogin.getUserInfo().getUserName());

            } else {

                // No path for this user, so the reminder offers the knowledge tree.
                showDialog_Remind();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 《学霸天赋》获取全部和朋友排名
     */
    class GetXbSocreTask extends AsyncTask<String, Void, Boolean> {

        private XbSocreBean socreBean;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result;
            try {
                // GETs with params[0], the username, as a path segment.
                String url = Constant.POST_IP + "xbplan/myxbplan/" + params[0] + "/getsocre.json";
                String json = HttpUtils.get(url);
                Log.i(TAG, "查找用户排名  Json  ===    " + json);
                socreBean = JsonUtil.getEntityFromJson(json, XbSocreBean.class);

                // Success needs only a parsed bean; its fields are written into the text views as
                // they arrive.
                result = socreBean != null;
            } catch (HttpUtils.ApiException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The overall rank is written on every successful reply.
                tv_top_all.setText(socreBean.getTop());
                //朋友排名为-1时不更新
                if (!"-1".equals(socreBean.getMytop())) {
                    tv_top_friends.setText(socreBean.getMytop());
                }
                // The end-time text is rebuilt from TimeUtil.getBeginDate() on each successful
                // reply.
                tv_endTime.setText("（截止到" + TimeUtil.getBeginDate() + "）");

            }
            super.onPostExecute(result);
        }
    }

}
