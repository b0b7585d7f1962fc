/*
 * Fragment for the "mine" tab: it shows the avatar and a name line from the global login state in
 * Constant, and routes each entry tap to its feature screen or to login. onCreateView stores the
 * host as a HomeActivity. onViewCreated binds the views and fills in the user info, and onResume
 * fills it again so that changes made on other screens show on return. Both getLoginStatus and
 * initializeInfo count the user as logged in only when userLogin is non-null, its login status is
 * true, and userInfo is non-null.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Tab_MineActivity extends Fragment implements View.OnClickListener {
    private RoundImageView ivHead;
    private HomeActivity activity;
    private TextView textView_fragment_login;
    /**
     * The same request code is used for every launch; onActivityResult only forwards to super, so
     * the display refresh depends on onResume.
     */
    private int REQUESTCODE = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 获取宿主ACTIVITY的引用（HomeActivity，一个FragmentActivity）
        activity = (HomeActivity) getActivity();
        // attachToRoot is false because the fragment's view is added to the container by the
        // fragment framework, not by the inflater.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initializeInfo();
    }

    private void initView(View view) {
        ivHead = (RoundImageView) view.findViewById(R.id.iv_headPortrait);
        view.findViewById(R.id.relativeLayout_mine_set).setOnClickListener(this);
        view.findViewById(R.id.relativeLayout_mine_collect).setOnClickListener(this);
        view.findViewById(R.id.relativelayout_mine_history).setOnClickListener(this);
        view.findViewById(R.id.relativelayout_test_report).setOnClickListener(this);
        textView_fragment_login = (TextView) view.findViewById(R.id.textView_fragment_login);
        ivHead.setOnClickListener(this);
    }

    /**
     * 获取用户登录状态
     */
    private Boolean getLoginStatus() {
        // True only when all three hold: userLogin is non-null, getLoginStatus() is true, and
        // userInfo is non-null. Example: userLogin set with status true but userInfo null gives
        // false.
        return !(Constant.userLogin == null || !Constant.userLogin
                .getLoginStatus() || Constant.userInfo == null);

    }

    /**
     * 初始化信息
     */
    private void initializeInfo() {
        if (Constant.userLogin != null && Constant.userLogin.getLoginStatus()&&Constant.userInfo!=null) {
            // gradeName stays "" when gradeCode is null, so the name line then ends in spaces with
            // no grade.
            String gradeName = "";
            if (Constant.userInfo.gradeCode != null){
                gradeName=Stage_Grade_Service.getInstance().getGradeName(
                        Constant.userInfo.gradeCode);
            }
            // The "".equals test is null-safe, so its order before the null check is harmless; a
            // null or empty path shows the default head and any other path is loaded by
            // ImageLoader.
            if ("".equals(Constant.userInfo.imagePath)
                    || Constant.userInfo.imagePath == null) {
                ivHead.setImageResource(R.drawable.ic_head_default);
            } else {
                ImageLoader.getInstance().displayImage(
                        Constant.userInfo.imagePath, ivHead);
            }

            String displayText;
            //登陆判断，是否设置昵称等信息
            if (Constant.userInfo.nickName == null) {
                // Without a nickname only userName is shown, with no grade. With one, e.g.
                // nickName "Amy" and grade "G", the text is "Amy    G" with four spaces between
                // them.
                displayText = Constant.userInfo.userName;
            } else {
                displayText = Constant.userInfo.nickName + "    " + gradeName;
            }
            textView_fragment_login.setText(displayText);
        } else {
            // The logged-out branch resets both the avatar and the text, so a logout is reflected
            // on the next resume.
            ivHead.setImageResource(R.drawable.ic_head_default);
            textView_fragment_login.setText(getResources().getString(R.string.mine_login_title));
        }
    }

    @Override
    public void onClick(View v) {
        // This stays null for any id not listed, so nothing is launched for those ids.
        Intent intent = null;
        switch (v.getId()) {
   /*点击个人头像*/
            case R.id.iv_headPortrait:
                // Each of the five cases follows the same pattern: go to the feature screen when
                // logged in, otherwise to LoginActivity.
                intent = new Intent();
                if (getLoginStatus()) {
                    intent.setClass(activity, UserInfoActivity.class);
                } else {
                    intent.setClass(activity, LoginActivity.class);
                }
                break;
  /*点击设置*/
            case R.id.relativeLayout_mine_set:
                intent = new Intent();
                if (getLoginStatus()) {
                    intent.setClass(activity, SetActivity.class);
                } else {
                    intent.setClass(activity, LoginActivity.class);
                }
                break;
  /*点击收藏*/
            case R.id.relativeLayout_mine_collect:
                intent = new Intent();
                if (getLoginStatus()) {
                    intent.setClass(activity, MyCollectActivity.class);
                } else {
                    intent.setClass(activity, LoginActivity.class);
                }
                break;
   /*点击做题历史*/
            case R.id.relativelayout_mine_history:
                intent = new Intent();
                if (getLoginStatus()) {
                    intent.setClass(activity, HistoryExerciseActivity.class);
                } else {
                    intent.setClass(activity, LoginActivity.class);
                }
                break;
  /*点击测试报告*/
            case R.id.relativelayout_test_report:
                intent = new Intent();
                if (getLoginStatus()) {
                    intent.setClass(activity, MyReportActivity.class);
                } else {
                    intent.setClass(activity, LoginActivity.class);
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            // Launched through the fragment, so any result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, REQUESTCODE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Refreshes before calling super. On first display this runs after onViewCreated has
        // already filled the view, so initializeInfo runs twice.
        initializeInfo();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
