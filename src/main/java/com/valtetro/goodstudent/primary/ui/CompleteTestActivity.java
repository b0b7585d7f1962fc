/*
 * Shows a short "submitted" screen and then hands over to TestResultActivity. onCreate copies
 * every result extra from the launching Intent into finishIntent and schedules
 * goToTestResultActivity to run after SHOW_TIME. When it runs, that Runnable deletes
 * FileUtils.SDPATH, starts the result screen and finishes this one. The back button and the left
 * title button are blocked during the wait, and onDestroy removes the pending Runnable.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.util.FileUtils;

/**
 * 提交成功 界面 2秒钟后，跳转到测试结果界面
 *
 */
public class CompleteTestActivity extends BaseActivity {
    /**
     * Delay in milliseconds, passed to postDelayed.
     */
    private static final int SHOW_TIME = 2000; // 展示page的时间
    private Intent finishIntent;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_complete_test);
        setTitle("提交成功");
        Intent intent = getIntent();
        String examName = intent.getStringExtra("examName");
        float totalScore = intent.getFloatExtra("totalScore",0);
        String testCode = intent.getStringExtra("testCode");
        int userScore = intent.getIntExtra("userScore", 0);
        int reportId = intent.getIntExtra("reportId", 0);
        int rankingNumber = intent.getIntExtra("rankingNumber", 0);
        int totalQuestion = intent.getIntExtra("totalQuestion", 0);
        int falseCount = intent.getIntExtra("falseCount", 0);
        String userAnswers = intent.getStringExtra("userAnswers");
        // The extras are forwarded unchanged, so a missing value arrives at the result screen as
        // the same 0 or null default read here.
        finishIntent = new Intent(this, TestResultActivity.class);
        finishIntent.putExtra("reportId", reportId);
        finishIntent.putExtra("rankingNumber", rankingNumber);
        finishIntent.putExtra("totalScore", totalScore); // 总分
        finishIntent.putExtra("testCode", testCode);
        finishIntent.putExtra("userScore", userScore);
        finishIntent.putExtra("totalQuestion", totalQuestion); // 总题数
        finishIntent.putExtra("falseCount", falseCount); // 错题数
        finishIntent.putExtra("userAnswers", userAnswers);
        finishIntent.putExtra("examName", examName);
        // Hiding the left title button, together with onKeyDown, keeps the user on this screen
        // until the timed jump.
        getBtn_Left().setVisibility(View.INVISIBLE);
        handler.postDelayed(goToTestResultActivity, SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen (recreated, say) no longer moves on; its successor posts its own.
        handler.removeCallbacks(goToTestResultActivity);
        super.onDestroy();
    }

    Runnable goToTestResultActivity = new Runnable() {

        @Override
        public void run() {
            FileUtils fileUtils = new FileUtils();
            // The directory is deleted before the result screen starts, so the next screen opens
            // after the cleanup.
            fileUtils.deleteDir(FileUtils.SDPATH);
            startActivity(finishIntent);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press returns before super.onKeyDown, so the default back handling is not
        // started from here; repeated key events (repeat count above 0) still reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // do nothing
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
