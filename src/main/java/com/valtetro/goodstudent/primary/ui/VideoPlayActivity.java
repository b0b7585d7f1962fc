package com.valtetro.goodstudent.primary.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.VideoEntity;

/**
 * 播放知识点视频
 */
public class VideoPlayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_video_play);
		setTitle("视频播放");
		hideBtnRight();
		VideoEntity videoEntity = (VideoEntity) getIntent().getSerializableExtra("VIDEO_ENTIVY");
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(videoEntity.getUrl()));
		videoView.requestFocus();
		videoView.start();
	}
}
