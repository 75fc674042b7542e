/*
 * Draws a voice message as a row of a speaker image and its duration, and plays the message's
 * voice file on demand. update must run before Action: it takes the Uri and duration from the
 * message's VoiceMessage content and puts the duration first for sent messages, the speaker first
 * for received ones. Action toggles play. A non-null mediaPlayer is the only playing state, and
 * stop releases it and resets the speaker animation; stop runs on a second Action, at the end of
 * playback or on failure.
 */
package com.yx35.ronglib.ui.view.voiceplay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.yx35.ronglib.R;

import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

/**
 * The voice bubble's content: the speaker image on the side of the sender and the duration beside
 * it. Action plays the voice file, animating the speaker while it plays, or stops it.
 */
public class VoicePlayButton extends LinearLayout {
    private final ImageView imageView;
    private final TextView durationView;
    /**
     * Set by update; Action does nothing while it is null.
     */
    private Uri voiceUri;
    private MediaPlayer mediaPlayer;

    public VoicePlayButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        durationView = new TextView(context);
        durationView.setTextColor(Color.DKGRAY);
    }

    public void update(ReactContext context, Message message) {
        VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
        voiceUri = voiceMessage.getUri();
        // The duration is followed by a double quote, so 5 is shown as 5".
        durationView.setText(voiceMessage.getDuration() + "\"");
        boolean isSender = message.getMessageDirection() == Message.MessageDirection.SEND;
        imageView.setImageResource(isSender ? R.drawable.sender_voice_play_anim : R.drawable.receiver_voice_play_anim);

        // Both views are removed and re-added on each call, so repeated updates never add them
        // twice and their order always matches the current message's direction.
        removeAllViews();
        if (isSender) {
            addView(durationView);
            addView(imageView);
        } else {
            addView(imageView);
            addView(durationView);
        }
    }

    private boolean isPlaying() {
        return mediaPlayer != null;
    }

    public void Action() {
        if (isPlaying()) {
            stop();
            return;
        }
        if (voiceUri == null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getContext(), voiceUri);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            // prepare is synchronous and reads the file on the calling thread before playback
            // starts.
            mediaPlayer.prepare();
            mediaPlayer.start();
            animation(true);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the half-built player is released and mediaPlayer reset to null, so
            // the next Action tries to play again instead of being taken for a stop.
            stop();
        }
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        animation(false);
    }

    private void animation(boolean start) {
        Drawable drawable = imageView.getDrawable();
        // Only an AnimationDrawable is animated; any other drawable is left as it is.
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (start) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
                // stop leaves the animation on its current frame, so selecting frame 0 returns the
                // speaker to its first image.
                animationDrawable.selectDrawable(0);
            }
        }
    }
}
