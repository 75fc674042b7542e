/*
 * Builds the chat input area and reports what the user does to JS through the UIManager event
 * dispatcher, using this view's id. A vertical LinearLayout holds the InputToolbarView above a
 * FrameLayout that stacks the emotion and plugin panels. Toolbar delegate callbacks show or hide
 * those panels and send ChangedEvent heights in DIP. A sent text produces a SubmitEditingEvent.
 * Voice recording uses MediaRecorder to write an AMR file, a background thread polls the level
 * every 300 ms, and a finished take becomes a base64 SendMessageEvent. Emotion clicks arrive over
 * EventBus while the view is attached.
 */
package com.yx35.ronglib.ui.view.messageinput;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.yx35.core.common.BaseEvent;
import com.yx35.core.common.IOHelper;
import com.yx35.ronglib.Utils;
import com.yx35.ronglib.core.model.EmotionMessage;
import com.yx35.ronglib.ui.emotion.EmojiEmotion;
import com.yx35.ronglib.ui.emotion.EmotionManager;
import com.yx35.ronglib.ui.emotion.PackageEmotion;
import com.yx35.ronglib.ui.emotion.PackageEmotionItem;
import com.yx35.ronglib.ui.event.PackageEmotionClickEvent;
import com.yx35.ronglib.ui.plugin.PluginItem;
import com.yx35.ronglib.ui.view.emotion.EmotionView;
import com.yx35.ronglib.ui.view.input.InputToolbarView;
import com.yx35.ronglib.ui.view.plugin.PluginView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageInputView extends LinearLayout implements InputToolbarView.Delegate, PluginView.Delegate {

    private final EventDispatcher mEventDispatcher;

    private InputToolbarView inputToolbarView;
    private FrameLayout viewContainer;
    private EmotionView emotionView;
    private PluginView pluginView;

    /**
     * volatile because SignalUpdateTask reads it on its own thread while stopRecord and
     * onVoiceRecordStart write it.
     */
    private volatile boolean isRecording = false;

    /**
     * Start time of the current take in milliseconds, used to work out its duration.
     */
    private long start;
    /**
     * File of the current take. While it is null, the next getFile call makes a new timestamped
     * file.
     */
    private File voiceFile = null;
    private MediaRecorder recorder;

    public MessageInputView(ReactContext context) {
        super(context);

        // Every event this view sends goes through this dispatcher with the view's id.
        mEventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
        this.initView(context, null);
    }

    private void initView(ReactContext context, AttributeSet attrs) {
        this.setOrientation(LinearLayout.VERTICAL);

        inputToolbarView = new InputToolbarView(context);
        inputToolbarView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams toolBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(inputToolbarView, toolBarParams);
        inputToolbarView.setDelegate(this);

        // Both panels are stacked in this container, and the switch callbacks keep at most one of
        // them shown.
        viewContainer = new FrameLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(viewContainer, containerParams);
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached. It pairs with the unregister in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setToolbarState(InputToolbarView.State state) {
        inputToolbarView.setToolbarState(state);
    }

    public InputToolbarView.State getToolbarState() {
        return inputToolbarView.getToolbarState();
    }

    public void setEmotions(List<PackageEmotion> emotions) {
        // Only the first call builds the panel, and later calls are ignored. The emoji set comes
        // first, then the package emotions in list order.
        if (emotionView == null) {
            EmotionManager emotionManager = new EmotionManager();
            emotionManager.addEmotion(new EmojiEmotion());
            for (int i = 0; i < emotions.size(); i++) {
                PackageEmotion emotion = emotions.get(i);
                emotionManager.addEmotion(emotion);
            }

            emotionView = new EmotionView(emotionManager, this.getContext());
            emotionView.setBackgroundColor(Color.WHITE);
            emotionView.setOrientation(LinearLayout.VERTICAL);
            emotionView.hide();

            // The 250 dip panel height is the same 250 added to the toolbar height wherever a
            // panel is open.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) PixelUtil.toPixelFromDIP(250));
            viewContainer.addView(emotionView, layoutParams);
        }
    }

    public void setPlugins(List<PluginItem> pluginItems) {
        if (pluginView == null) {
            pluginView = new PluginView(pluginItems, this.getContext());
            pluginView.setDelegate(this);
            pluginView.setBackgroundColor(Color.WHITE);
            pluginView.setOrientation(LinearLayout.VERTICAL);
            pluginView.hide();

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) PixelUtil.toPixelFromDIP(250));
            viewContainer.addView(pluginView, layoutParams);
        }
    }

    /**
     * Flags a change when the pixel height differs from the current one. At density 2, a toolbar
     * of 50 dip plus 250 gives 600 px, which differs from a 100 px view, so heightChanged is true.
     */
    public void changeHeight(float dIPHeight) {
        int height = (int)PixelUtil.toPixelFromDIP(dIPHeight);
        this.changeHeight(dIPHeight, inputToolbarView.getText(), this.getHeight() != height);
    }

    public void changeHeight(float dIPHeight, String text, boolean heightChanged) {
        // The event carries the DIP height and the toolbar state as its string form.
        String toolbarState = InputToolbarView.convertFromState(this.getToolbarState());
        mEventDispatcher.dispatchEvent(new ChangedEvent(this.getId(), text, dIPHeight, heightChanged, toolbarState));
    }

    // InputToolbarView Delegate

    @Override
    public void onViewHeightChanged() {
        // Adds the panel height only for the Emotions and Plugins states. The other states report
        // the toolbar height alone.
        float dIPHeight = inputToolbarView.getDIPHeight();
        InputToolbarView.State state = inputToolbarView.getToolbarState();
        switch (state) {
            case None:
                break;
            case Text:
                break;
            case Voice:
                break;
            case Emotions:
                dIPHeight += 250;
                break;
            case Plugins:
                dIPHeight += 250;
                break;
            default:
                break;
        }

        this.changeHeight(dIPHeight);
    }

    @Override
    public void onSwitchToNone() {
        // Both panels are used without a null check, so setEmotions and setPlugins must run before
        // any toolbar switch.
        pluginView.hide();
        emotionView.hide();
        float dIPHeight = inputToolbarView.getDIPHeight();
        this.changeHeight(dIPHeight);
    }

    @Override
    public void onSwitchToText() {
        pluginView.hide();
        emotionView.hide();
        float dIPHeight = inputToolbarView.getDIPHeight();
        this.changeHeight(dIPHeight);
    }

    @Override
    public void onSwitchToVoice() {
        pluginView.hide();
        emotionView.hide();
        float dIPHeight = inputToolbarView.getDIPHeight();
        this.changeHeight(dIPHeight);
    }

    @Override
    public void onSwitchToEmotions() {
        // The panel switch and height report run 200 ms later, on the handler's thread, which is
        // the looper of the thread that built the view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pluginView.hide();
                emotionView.show();

                float dIPHeight = inputToolbarView.getDIPHeight() + 250;
                changeHeight(dIPHeight);
            }
        }, 200);
    }

    @Override
    public void onSwitchToPlugins() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pluginView.show();
                emotionView.hide();

                float dIPHeight = inputToolbarView.getDIPHeight() + 250;
                changeHeight(dIPHeight);
            }
        }, 200);
    }

    @Override
    public void onTextMessageSend(String text) {
        float dIPHeight = inputToolbarView.getDIPHeight();
        // Only the Emotions state adds the panel height here.
        if (this.getToolbarState() == InputToolbarView.State.Emotions) {
            dIPHeight += 250;
        }

        int height = (int) PixelUtil.toPixelFromDIP(dIPHeight);
        boolean heightChanged = this.getHeight() != height;
        String toolbarState = InputToolbarView.convertFromState(this.getToolbarState());
        mEventDispatcher.dispatchEvent(new SubmitEditingEvent(this.getId(), text, dIPHeight, heightChanged, toolbarState));
    }

    @Override
    public void onVoiceRecordStart() {
        // Stops any take still running first, so at most one recorder exists.
        if (recorder != null) {
            this.stopRecord();
        }

        // Each take gets its own file, so a message already sent keeps its recording.
        voiceFile = null;
        File path = this.getFile();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // AMR narrowband for both format and encoder, matching the .amr file name.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path.getPath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }

        // Set before the polling thread starts, so its first check sees true.
        isRecording = true;
        start = System.currentTimeMillis();
        new Thread(new SignalUpdateTask()).start();

        mEventDispatcher.dispatchEvent(new VoiceRecordStartEvent(this.getId()));
    }

    @Override
    public void onVoiceRecordFinished() {
        if (recorder == null) {
            // The take never started, so there is nothing to finish.
            return;
        }
        this.stopRecord();

        long end = System.currentTimeMillis();
        // Integer division in whole seconds: 999 ms gives 0 and the too-short alert, while 1999 ms
        // gives 1.
        int duration = (int) ((end - start) / 1000);
        if (duration >= 1) {
            // make message
            File recordTarget = this.getFile();

            try {
                FileInputStream inputStream = new FileInputStream(recordTarget);
                byte[] bytes = IOHelper.toByteArray(inputStream);
                inputStream.close();

                // The whole file is sent base64-encoded, together with its file URI and its
                // duration in seconds.
                String content = Base64.encodeToString(bytes, Base64.DEFAULT);
                WritableMap ret = Arguments.createMap();
                ret.putString("type", "voice");
                ret.putString("base64", content);
                ret.putString("uri", Uri.fromFile(recordTarget).toString());
                ret.putInt("duration", duration);

                mEventDispatcher.dispatchEvent(new SendMessageEvent(this.getId(), ret));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mEventDispatcher.dispatchEvent(new VoiceTooShortAlertEvent(this.getId()));
        }

        // Sent in every case after a take is stopped: after the message, after the alert, or after
        // a read error.
        mEventDispatcher.dispatchEvent(new VoiceRecordFinishedEvent(this.getId()));
    }

    private File getFile() {
        if (voiceFile == null) {
            // The take is stored in the public Movies directory, which mkdirs creates if needed.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            path.mkdirs();

            voiceFile = new File(path, this.generateFilename());
        }

        return voiceFile;
    }

    private String generateFilename() {
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // Named as voice_ followed by the local date and time to the second.
        String imageFileName = "voice_" + timeStamp.format(new Date()) + ".amr";

        return imageFileName;
    }

    @Override
    public void onVoiceRecordCancelled() {
        // A cancelled take is stopped and reported, but no message is built.
        this.stopRecord();
        mEventDispatcher.dispatchEvent(new VoiceRecordCancelledEvent(this.getId()));
    }

    @Override
    public void onVoiceRecordTouchLeave() {
        mEventDispatcher.dispatchEvent(new VoiceRecordTouchLeaveEvent(this.getId()));
    }

    @Override
    public void onVoiceRecordTouchReturn() {
        mEventDispatcher.dispatchEvent(new VoiceRecordTouchReturnEvent(this.getId()));
    }

    // PluginView Delegate

    @Override
    public void onClickPluginItem(PluginItem pluginItem) {
        mEventDispatcher.dispatchEvent(new PluginItemClickEvent(this.getId(), pluginItem.getId(), pluginItem.getName()));
    }


    private void stopRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no audio was taken yet, as when the button is let go at once.
                e.printStackTrace();
            }
            // The recorder is always released and cleared, even when stop failed.
            recorder.release();

            recorder = null;
        }

        File file = this.getFile();
        if (file != null) {
            // deleteOnExit only removes the file when the VM ends, so onVoiceRecordFinished can
            // still read it right after this.
            file.deleteOnExit();
        }

        // Clearing the flag ends SignalUpdateTask at its next wake-up.
        isRecording = false;
    }

    /**
     * Runs the delayed panel switches.
     */
    private Handler handler = new Handler();

    /**
     * Handles what == 1 from SignalUpdateTask on this handler's looper. The level is the
     * recorder's peak amplitude since the last call divided by 200, plus 1, so 6000 gives 31 and
     * silence gives 1.
     */
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (recorder != null) {
                        int level = recorder.getMaxAmplitude() / 200;
                        mEventDispatcher.dispatchEvent(new VoiceUpdateLevelEvent(MessageInputView.this.getId(), level + 1));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Posts a level update every 300 ms while recording
    private class SignalUpdateTask implements Runnable {
        @Override
        public void run() {
            // Checks the flag after each 300 ms sleep, so the thread ends within about 300 ms of
            // stopRecord. An exception is logged and the loop goes on.
            while (true) {
                try {
                    Thread.sleep(300);
                    if (!isRecording) {
                        break;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    handlers.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        // Other BaseEvent types are ignored. A package emotion click is copied into an
        // EmotionMessage and sent as a message map.
        if (event instanceof PackageEmotionClickEvent) {
            PackageEmotionClickEvent clickEvent = (PackageEmotionClickEvent) event;

            PackageEmotionItem item = clickEvent.getEmotionItem();
            EmotionMessage ret = new EmotionMessage();
            ret.setName(item.getName());
            ret.setLink(item.getLink());
            ret.setThumb(item.getThumb());
            ret.setMime(item.getMime());

            WritableMap map = Utils.convertMessageContent(ret);
            mEventDispatcher.dispatchEvent(new SendMessageEvent(this.getId(), map));
        }
    }
}
