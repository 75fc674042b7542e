/*
 * Plays a video URL in a VideoView with the standard media controller. onCreate sets the title and
 * the back button. It fills the preview image from inline base64 data, or else from a URI, and
 * then sets the video URI. Once the player is prepared, the preview is hidden and playback starts
 * on its own.
 */
package com.yx35.core.video.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.yx35.core.R;

/**
 * Plays the extra videoUrl. The title is shown in the bar; the preview image (previewData, base64,
 * or previewUri) covers the video until playback starts.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        TextView titleView = (TextView) findViewById(R.id.video_title);
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageView previewView = (ImageView) findViewById(R.id.video_preview);
        String previewData = getIntent().getStringExtra("previewData");
        String previewUri = getIntent().getStringExtra("previewUri");
        // Inline data wins when both extras are given; with neither, the preview stays empty.
        if (previewData != null && !previewData.equals("")) {
            // The base64 text decodes to encoded image bytes, which BitmapFactory turns into a
            // bitmap.
            byte[] bytes = Base64.decode(previewData, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            previewView.setImageBitmap(bitmap);
        } else if (previewUri != null) {
            previewView.setImageURI(Uri.parse(previewUri));
        }

        final VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // The listener is set before the URI so it is in place when preparation from setVideoURI
        // finishes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The preview is hidden only once the player is ready, so it covers the view while
                // the video loads.
                previewView.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
    }
}
