/*
 * Implements a chat input bar that switches among five modes: idle, keyboard text entry,
 * hold-to-talk voice, an emoji panel and a plugin panel. Button clicks and setToolbarState run the
 * switchToX methods, which swap button icons, show either the text box or the voice holder, and
 * open or close the soft keyboard. The actual move into Text mode happens only when a
 * KeyboardDidShowEvent arrives on the EventBus, and the bar falls back to None when a
 * KeyboardDidHideEvent arrives. The same bus delivers emoji clicks that edit the text. Every real
 * mode change, height change, voice-record gesture and send is reported through the Delegate.
 */
package com.yx35.ronglib.ui.view.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.uimanager.PixelUtil;
import com.yx35.core.common.BaseEvent;
import com.yx35.core.common.KeyboardDidHideEvent;
import com.yx35.core.common.KeyboardDidShowEvent;
import com.yx35.ronglib.R;
import com.yx35.ronglib.ui.event.EmojiClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InputToolbarView extends RelativeLayout {

    // variable
    private State toolbarState;
    /**
     * Changed only by the keyboard show and hide bus events, not by showKeyboard itself; starts
     * true so the first show event is handled.
     */
    private boolean isKeyboardHide;
    /**
     * Floor for the text box height: 40 dp in pixels (80 px at a density of 2), also the starting
     * height.
     */
    private int minEditTextHeight;
    /**
     * Starts at -1, which is below the minimum and marks that the four-line height has not been
     * measured yet.
     */
    private int maxEditTextHeight;
    private int currentEditTextHeight;
    /**
     * At most this many lines grow the text box; beyond that the height stays at
     * maxEditTextHeight.
     */
    private int maxEditTextLineCount;
    /**
     * Last line count seen, so checkViewHeightChanged can skip text edits that do not change the
     * number of lines.
     */
    private int currentEditTextLineCount;

    // view reference
    private ImageButton textVoiceButton;
    /**
     * Hold-to-talk area shown in place of inputEditText in Voice mode; only one of the two is
     * visible at a time.
     */
    private TextView inputVoiceHolder;
    private EditText inputEditText;
    private ImageButton emotionButton;
    private ImageButton pluginButton;
    private Button sendButton;

    // delegate event
    public interface Delegate {
        void onViewHeightChanged();

        void onSwitchToText();

        void onSwitchToVoice();

        void onSwitchToEmotions();

        void onSwitchToPlugins();

        void onSwitchToNone();

        void onVoiceRecordStart();

        void onVoiceRecordTouchLeave();

        void onVoiceRecordTouchReturn();

        void onVoiceRecordFinished();

        void onVoiceRecordCancelled();

        void onTextMessageSend(String text);
    }

    private Delegate delegate;

    /**
     * Toolbar modes; convertToState and convertFromState map them to and from lowercase strings.
     */
    public enum State {
        None,
        Text,
        Voice,
        Emotions,
        Plugins
    }

    /**
     * Picks the icon on the text/voice button: Voice shows the microphone, offering voice from
     * text mode, and Text shows the keyboard, offering text from voice mode.
     */
    private enum TextVoiceButtonState {
        Text,
        Voice
    }

    // EmotionsButton Icon State
    private enum EmotionButtonState {
        Emotion,
        Text
    }

    /**
     * Which of inputEditText and inputVoiceHolder is visible.
     */
    private enum TextVoiceViewState {
        Voice,
        Text
    }

    // constructor
    public InputToolbarView(Context context) {
        super(context);

        initView(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering here and unregistering on detach means onEvent receives emoji and keyboard
        // events only while the view is in a window.
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts in None with the text box visible, the microphone and emoji icons showing, and the
     * plugin button active. The state fields must be set before the text watcher is attached,
     * since any text change reads them.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        this.toolbarState = State.None;
        this.isKeyboardHide = true;

        this.minEditTextHeight = (int) PixelUtil.toPixelFromDIP(40);
        this.maxEditTextHeight = -1;
        this.currentEditTextHeight = minEditTextHeight;
        this.maxEditTextLineCount = 4;
        this.currentEditTextLineCount = 1;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with attachToRoot true, so layout is this view itself and the child views are
        // found under it.
        View layout = inflater.inflate(R.layout.view_input_toolbar, this, true);

        inputEditText = layout.findViewById(R.id.inputEditText);
        inputEditText.addTextChangedListener(editTextWatcher);

        inputVoiceHolder = layout.findViewById(R.id.inputVoiceHolder);
        inputVoiceHolder.setOnClickListener(voiceHolderClickListener);
        inputVoiceHolder.setOnTouchListener(voiceHolderTouchListener);

        switchInputVoiceAndTextViewState(TextVoiceViewState.Text);

        textVoiceButton =
                layout.findViewById(R.id.toolview_inputTextVoice);
        textVoiceButton.setOnClickListener(voiceButtonListener);
        switchTextVoiceBtnState(TextVoiceButtonState.Voice);

        emotionButton = layout.findViewById(R.id.toolview_emotion);
        emotionButton.setOnClickListener(emotionButtonListener);
        switchEmotionsBtnState(EmotionButtonState.Emotion);

        pluginButton = layout.findViewById(R.id.toolview_plugin);
        pluginButton.setOnClickListener(pluginButtonListener);

        sendButton = layout.findViewById(R.id.toolview_send);
        sendButton.setOnClickListener(sendButtonListener);
    }

    // 当 inputEditText 文本发生变更
    private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every edit, including setText calls from the send button and emoji events, so
        // those also update the buttons and the height.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty box swaps the plugin button for the send button; clearing it swaps them
            // back.
            if (s != null && s.length() > 0) {
                pluginButton.setVisibility(INVISIBLE);
                sendButton.setVisibility(VISIBLE);
            } else {
                pluginButton.setVisibility(VISIBLE);
                sendButton.setVisibility(INVISIBLE);
            }
            checkViewHeightChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Resizes the text box only when its line count changes. Up to four lines the height is the
     * laid-out text plus padding, never below the minimum; past four it is capped. Example: line
     * height 30 px and padding 10 + 10 give 30 × 4 + 20 = 140 px once a fifth line appears, if no
     * four-line height was recorded before.
     */
    private void checkViewHeightChanged() {
        int lineCount = inputEditText.getLineCount();
        if (lineCount != currentEditTextLineCount) {
            int viewHeight;

            if (lineCount > maxEditTextLineCount) {
                // A four-line height stored when the text had exactly four lines is reused;
                // otherwise it is computed once from line height.
                if (maxEditTextHeight < minEditTextHeight) {
                    // 计算最大视图高度, 只需要计算一次
                    maxEditTextHeight = inputEditText.getLineHeight() * maxEditTextLineCount +
                            inputEditText.getCompoundPaddingTop() +
                            inputEditText.getCompoundPaddingBottom();
                    if (maxEditTextHeight < minEditTextHeight) {
                        maxEditTextHeight = minEditTextHeight;
                    }
                }

                viewHeight = maxEditTextHeight;
            } else {
                // 计算当前视图高度
                if (inputEditText.getLayout() != null) {
                    viewHeight = inputEditText.getCompoundPaddingTop() +
                            inputEditText.getLayout().getHeight() +
                            inputEditText.getCompoundPaddingBottom();
                } else {
                    viewHeight = inputEditText.getLineHeight() * lineCount +
                            inputEditText.getCompoundPaddingTop() +
                            inputEditText.getCompoundPaddingBottom();
                }

                // Records the measured four-line height so the capped height for five or more
                // lines matches it.
                if (lineCount == maxEditTextLineCount) {
                    maxEditTextHeight = viewHeight;
                }

                if (viewHeight <= minEditTextHeight) {
                    viewHeight = minEditTextHeight;
                }
            }

            if (currentEditTextHeight != viewHeight) {
                currentEditTextHeight = viewHeight;

                // 设置视图高度
                ViewGroup.LayoutParams layoutParams = inputEditText.getLayoutParams();
                // Writes the height into the existing LayoutParams object; the delegate is then
                // told so the host can re-measure the bar.
                layoutParams.height = viewHeight;

                // 通知视图高度变更
                if (delegate != null) {
                    delegate.onViewHeightChanged();
                }
            }

            // Saved even when the height did not change, so the same line count does not trigger
            // another computation.
            currentEditTextLineCount = lineCount;
        }
    }

    // 发送消息按钮监听
    private OnClickListener sendButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (delegate != null) {
                // The host gets the raw text, which may be empty or only whitespace; the box is
                // cleared afterwards either way.
                delegate.onTextMessageSend(inputEditText.getText().toString());
            }

            inputEditText.setText("");
        }
    };

    // 录音状态之记录手触摸时的位置
    private float lastVoiceTouchY = 0;

    /**
     * Empty, but having a click listener makes the holder clickable, so its own touch handling
     * takes ACTION_DOWN and later move and up events keep reaching the touch listener, which
     * returns false.
     */
    private OnClickListener voiceHolderClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Reports the recording gesture: press starts it, and releasing or cancelling above the
     * holder's top edge (touchY < 0) cancels it, otherwise it finishes. Crossing the top edge
     * while moving reports leave or return; for example, last 12 and now -5 means leave. A value
     * of exactly 0 counts as neither side.
     */
    private OnTouchListener voiceHolderTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float touchY = event.getY();

            if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (touchY < 0) {
                    delegate.onVoiceRecordCancelled();
                } else {
                    delegate.onVoiceRecordFinished();
                }
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                delegate.onVoiceRecordStart();
            }

            if (lastVoiceTouchY > 0 && touchY < 0) {
                delegate.onVoiceRecordTouchLeave();
            }

            if (lastVoiceTouchY < 0 && touchY > 0) {
                delegate.onVoiceRecordTouchReturn();
            }

            lastVoiceTouchY = touchY;

            return false;
        }
    };

    // 语音按钮切换至 语音输入界面
    private OnClickListener voiceButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToVoice();
        }
    };

    private OnClickListener emotionButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToEmotions();
        }
    };

    private OnClickListener pluginButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToPlugins();
        }
    };

    /**
     * Closes whatever mode is active and restores the microphone and emoji icons and the text box.
     * In None, nothing changes and the delegate is not called.
     */
    private void switchToNone() {
        boolean changed = true;

        switch (toolbarState) {
            case Text:
                // The state becomes None before the keyboard is hidden, so the later hide event
                // finds no Text state and does not report onSwitchToNone a second time.
                toolbarState = State.None;

                hideKeyboard();
                break;
            case Voice:
                // 按钮显示语音
                switchTextVoiceBtnState(TextVoiceButtonState.Voice);
                // 状态切换至 None
                toolbarState = State.None;

                switchInputVoiceAndTextViewState(TextVoiceViewState.Text);
                break;
            case Emotions:
                // 按钮显示表情
                switchEmotionsBtnState(EmotionButtonState.Emotion);
                // 状态切换至 None
                toolbarState = State.None;
                break;
            case Plugins:
                toolbarState = State.None;
                break;
            default:
                changed = false;
                break;
        }

        if (changed && delegate != null) {
            delegate.onSwitchToNone();
        }
    }

    /**
     * Only opens the keyboard; the state becomes Text when the keyboard show event reaches
     * onKeyboardShow.
     */
    private void switchToText() {
        if (toolbarState != State.Text) {
            showKeyboard();
        }
    }

    /**
     * Pressing the button again while in Voice opens the keyboard, which leads to Text mode; from
     * any other mode it shows the voice holder and the keyboard icon.
     */
    private void switchToVoice() {
        if (toolbarState == State.Voice) {
            showKeyboard();
        } else {
            boolean changed = true;

            switch (toolbarState) {
                case Text:
                    switchTextVoiceBtnState(TextVoiceButtonState.Text);
                    // Set before hideKeyboard so the hide event sees Voice, not Text, and leaves
                    // the state alone.
                    toolbarState = State.Voice;

                    hideKeyboard();
                    switchInputVoiceAndTextViewState(TextVoiceViewState.Voice);
                    break;
                case Emotions:
                    switchTextVoiceBtnState(TextVoiceButtonState.Text);
                    switchEmotionsBtnState(EmotionButtonState.Emotion);
                    toolbarState = State.Voice;

                    switchInputVoiceAndTextViewState(TextVoiceViewState.Voice);
                    break;
                case Plugins:
                    switchTextVoiceBtnState(TextVoiceButtonState.Text);
                    toolbarState = State.Voice;

                    switchInputVoiceAndTextViewState(TextVoiceViewState.Voice);
                    break;
                case None:
                    switchTextVoiceBtnState(TextVoiceButtonState.Text);
                    toolbarState = State.Voice;

                    switchInputVoiceAndTextViewState(TextVoiceViewState.Voice);
                    break;
                default:
                    changed = false;
                    break;
            }

            if (changed && delegate != null) {
                delegate.onSwitchToVoice();
            }
        }
    }

    /**
     * A second press in Emotions opens the keyboard, returning to text; otherwise the emoji button
     * shows the keyboard icon and the text box is made visible.
     */
    private void switchToEmotions() {
        if (toolbarState == State.Emotions) {
            showKeyboard();
        } else {
            boolean changed = true;

            switch (toolbarState) {
                case Text:
                    // 按钮显示键盘
                    switchEmotionsBtnState(EmotionButtonState.Text);
                    // 状态切换至 表情界面
                    toolbarState = State.Emotions;

                    hideKeyboard();
                    break;
                case Voice:
                    switchTextVoiceBtnState(TextVoiceButtonState.Voice);
                    switchEmotionsBtnState(EmotionButtonState.Text);
                    toolbarState = State.Emotions;

                    switchInputVoiceAndTextViewState(TextVoiceViewState.Text);
                    break;
                case Plugins:
                    switchTextVoiceBtnState(TextVoiceButtonState.Voice);
                    // 按钮显示键盘
                    switchEmotionsBtnState(EmotionButtonState.Text);
                    // 状态切换至 表情页面
                    toolbarState = State.Emotions;
                    break;
                case None:
                    // 按钮显示键盘
                    switchEmotionsBtnState(EmotionButtonState.Text);
                    // 状态切换至 表情页面
                    toolbarState = State.Emotions;
                    break;
                default:
                    changed = false;
                    break;
            }

            if (changed && delegate != null) {
                delegate.onSwitchToEmotions();
            }
        }
    }

    /**
     * Same pattern as the other switches: a second press opens the keyboard, otherwise the icons
     * and views from the previous mode are restored.
     */
    private void switchToPlugins() {
        if (toolbarState == State.Plugins) {
            showKeyboard();
        } else {
            boolean changed = true;

            switch (toolbarState) {
                case Text:
                    toolbarState = State.Plugins;

                    hideKeyboard();
                    break;
                case Voice:
                    switchTextVoiceBtnState(TextVoiceButtonState.Voice);
                    switchInputVoiceAndTextViewState(TextVoiceViewState.Text);
                    toolbarState = State.Plugins;
                    break;
                case Emotions:
                    switchEmotionsBtnState(EmotionButtonState.Emotion);
                    toolbarState = State.Plugins;
                    break;
                case None:
                    toolbarState = State.Plugins;
                    break;
                default:
                    changed = false;
                    break;
            }

            if (changed && delegate != null) {
                delegate.onSwitchToPlugins();
            }
        }
    }

    // 键盘显示时
    private void onKeyboardShow() {
        // Any mode becomes Text once the keyboard is actually shown, with icons and the text box
        // reset; already being in Text reports nothing.
        boolean changed = true;

        switch (toolbarState) {
            case Voice:
                switchTextVoiceBtnState(TextVoiceButtonState.Voice);
                // 键盘显示时，状态切换为Text
                toolbarState = State.Text;

                switchInputVoiceAndTextViewState(TextVoiceViewState.Text);
                break;
            case Emotions:
                switchEmotionsBtnState(EmotionButtonState.Emotion);
                // 键盘显示时，状态切换为Text
                toolbarState = State.Text;
                break;
            case Plugins:
                toolbarState = State.Text;
                break;
            case None:
                toolbarState = State.Text;
                break;
            default:
                changed = false;
                break;
        }

        if (changed && delegate != null) {
            delegate.onSwitchToText();
        }
    }

    /**
     * Only Text falls back to None, since the other modes set their state before hiding the
     * keyboard on purpose.
     */
    private void onKeyboardHide() {
        if (toolbarState == State.Text) {
            toolbarState = State.None;
            if (delegate != null) {
                delegate.onSwitchToNone();
            }
        }
    }

    private void showKeyboard() {
        showKeyboard(true);
    }

    public void hideKeyboard() {
        showKeyboard(false);
    }

    /**
     * Acts only when the tracked keyboard state differs from the request. toggleSoftInput flips
     * the keyboard, so the isKeyboardHide guard is what makes it a show. Hiding uses this view's
     * window token.
     */
    private void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            if (isKeyboardHide) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            if (!isKeyboardHide) {
                imm.displayCompletions(this, null);
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        }
    }

    private void switchTextVoiceBtnState(TextVoiceButtonState textVoiceBtnState) {
        if (textVoiceBtnState == TextVoiceButtonState.Voice) {
            textVoiceButton.setImageResource(R.drawable.toolview_inputvoice);
        } else {
            textVoiceButton.setImageResource(R.drawable.toolview_inputtext);
        }
    }

    private void switchEmotionsBtnState(EmotionButtonState emotionBtnState) {
        if (emotionBtnState == EmotionButtonState.Emotion) {
            emotionButton.setImageResource(R.drawable.toolview_emotion);
        } else {
            emotionButton.setImageResource(R.drawable.toolview_inputtext);
        }
    }

    private void switchInputVoiceAndTextViewState(TextVoiceViewState textVoiceViewState) {
        if (textVoiceViewState == TextVoiceViewState.Text) {
            inputEditText.setVisibility(VISIBLE);
            inputVoiceHolder.setVisibility(INVISIBLE);
        } else {
            inputEditText.setVisibility(INVISIBLE);
            inputVoiceHolder.setVisibility(VISIBLE);
        }
    }

    // Setter
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Requests for the current state are ignored. A Text request only opens the keyboard, so
     * getToolbarState still returns the old state until the show event arrives.
     */
    public void setToolbarState(State state) {
        if (state != toolbarState) {
            switch (state) {
                case Text:
                    switchToText();
                    break;
                case Voice:
                    switchToVoice();
                    break;
                case Emotions:
                    switchToEmotions();
                    break;
                case Plugins:
                    switchToPlugins();
                    break;
                case None:
                    switchToNone();
                    break;
            }
        }
    }

    // Getter
    public State getToolbarState() {
        return toolbarState;
    }

    public String getText() {
        return inputEditText.getText().toString();
    }

    /**
     * Voice mode has a fixed 50 dp; otherwise it is the text box height in dp plus 10. Example:
     * one line at the 40 dp minimum gives 50, the same as Voice.
     */
    public float getDIPHeight() {
        if (toolbarState == State.Voice) {
            return getDefaultDIPHeight();
        } else {
            return PixelUtil.toDIPFromPixel(currentEditTextHeight) +
                    10;
        }
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        if (event instanceof EmojiClickEvent) {
            EmojiClickEvent emojiClickEvent = (EmojiClickEvent) event;
            String emojiName = emojiClickEvent.getText();

            // An empty name is the delete key. Example: "hi[smile]" becomes "hi" and "abc" becomes
            // "ab"; an empty box stays empty.
            if (emojiName.equals("")) { // 发送删除按钮事件
                // 删除最后一个 "[" 及其后的内容; 没有 "[" 时删除最后一个字符
                String inputText = inputEditText.getText().toString();
                if (!inputText.equals("")) {
                    int bracketIndex = inputText.lastIndexOf("[");
                    inputText = inputText.substring(0, bracketIndex >= 0 ? bracketIndex : inputText.length() - 1);
                }

                inputEditText.setText(inputText);
            } else {
                // FIXME: 更改为Cursor插入...暂用追加模式
                inputEditText.setText(inputEditText.getText() + emojiName);
            }

            // setText puts the cursor at the start, so it is moved to the end to keep typing after
            // the inserted or trimmed text.
            inputEditText.setSelection(inputEditText.getText().length());
        } else if (event instanceof KeyboardDidShowEvent) { // 软键盘显示事件
            if (isKeyboardHide) {
                isKeyboardHide = false;
                onKeyboardShow();
            }
        } else if (event instanceof KeyboardDidHideEvent) { // 软键盘隐藏事件
            if (!isKeyboardHide) {
                isKeyboardHide = true;
                onKeyboardHide();
            }
        }
    }

    /**
     * Matching is case-sensitive, so "Text" or "none" map to None, and a null string throws
     * NullPointerException in the switch.
     */
    public static State convertToState(String state) {
        switch (state) {
            case "text":
                return State.Text;
            case "voice":
                return State.Voice;
            case "emotions":
                return State.Emotions;
            case "plugins":
                return State.Plugins;
            default:
                return State.None;
        }
    }

    /**
     * Gives "none", "text", "voice", "emotions" or "plugins", which convertToState maps back to
     * the same State.
     */
    public static String convertFromState(State state) {
        return state.name().toLowerCase();
    }

    public static float getDefaultDIPHeight() {
        return 50f;
    }
}
