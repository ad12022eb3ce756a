package com.zaltelor.statusdownloader;

import android.widget.VideoView;

/** RecentImageStory for videos: VIDEO_POSITION and VIDEO_POSITION_LIST, shown in a VideoView. */
public class RecentVideoStory extends RecentImageStory {

    public RecentVideoStory() {
        super("VIDEO", R.layout.activity_recent_video_story, ".mp4", "video/*");
    }

    @Override
    protected void showStory(String path) {
        VideoView videoView = findViewById(R.id.story_video);
        videoView.setVideoPath(path);
        videoView.start();
    }
}
