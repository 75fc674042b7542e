/*
 * Serves as the base row for a chat message shown inside React Native. It is a horizontal
 * LinearLayout whose weighted contentView holds a subclass's content, and subclasses hook in
 * through processMessage, onClickMessage and getPopItems. setMessageMap converts the React map
 * into a Message, passes it to processMessage and then updates the error button, while
 * setRenderErrorButton updates only the button. A long press opens a popup whose first item
 * deletes the message, followed by the subclass items. Delete and error-button taps reach JS as
 * events sent through the shared dispatcher with this view's id.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.yx35.core.widget.PopItem;
import com.yx35.core.widget.PopupView;
import com.yx35.ronglib.R;
import com.yx35.ronglib.Utils;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageCell extends LinearLayout {
    protected RelativeLayout contentView;

    /**
     * Error button side length in pixels, converted from 40 dp once when the class loads. The
     * shadow node reuses it so its measured size matches this layout.
     */
    public static final int renderErrorButtonSize = (int) PixelUtil.toPixelFromDIP(40);

    public MessageCell(ReactContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
        // The dispatcher is fetched once and shared with subclasses for their own events.
        mEventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        setOrientation(LinearLayout.HORIZONTAL);
        contentView = new RelativeLayout(reactContext);
        // Weight 1 gives the content all the row width left over after the error button, which is
        // inserted before it at index 0.
        LayoutParams contentViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        addView(contentView, contentViewParams);

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMessage();
            }
        });
    }
    protected void showMenu () {
        Activity activity = getCurrentActivity();
        // Without a resolvable activity, no menu is shown.
        if (activity != null) {
            List<PopItem> allItems =  new ArrayList<>();
            List<PopItem> menuItems = getPopItems();
            PopItem deletePopItem = new PopItem("删除", new PopItem.Listener() {
                @Override
                public void onClick() {
                    // Reports this view's id together with the id of the message held when the
                    // item is tapped.
                    mEventDispatcher.dispatchEvent(new MessageDeleteEvent(getId(), message.getMessageId()));
                }
            });
            allItems.add(deletePopItem);
            allItems.addAll(menuItems);
            // The popup is anchored to the first child of the activity's content frame, not to
            // this cell.
            final PopupView popupView = new PopupView(reactContext, ((ViewGroup) (activity.findViewById(android.R.id.content))).getChildAt(0), true);
            popupView.setItems(allItems);
            popupView.show();
        }
    }
    private Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is found. It returns null if the chain
        // ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
    protected void onClickMessage () {}
    protected List<PopItem> getPopItems() {
        return new ArrayList<>();
    }

    public Activity getCurrentActivity() {
        // Only a non-null result is cached, so a failed lookup is retried on the next call.
        // setCurrentActivity can override the cached value.
        if (currentActivity == null) {
            currentActivity = getActivity();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    private Activity currentActivity;

    private Message message;

    public void setMessageMap(ReadableMap messageMap) {
        // The message is stored before processMessage runs so that isSender() inside subclasses
        // sees the new direction. The error button is updated afterwards because its visibility
        // depends on that direction.
        message = Utils.convertToMessage(messageMap);
        processMessage(message);
        setErrorButtonVisibility();
    }
    public void setRenderErrorButton(boolean renderErrorButton) {
        this.renderErrorButton = renderErrorButton;
        setErrorButtonVisibility();
    }
    /**
     * Received messages never show an error button; one made for an earlier sent message is hidden.
     * For sent messages the button is created on the first call, even when it stays GONE.
     */
    private void setErrorButtonVisibility () {
        if (isSender()) {
            ImageButton btn = getErrorButton();
            int visibility = renderErrorButton ? VISIBLE : GONE;
            if (btn.getVisibility() != visibility) {
                btn.setVisibility(visibility);
            }
        } else if (errorButton != null) {
            errorButton.setVisibility(GONE);
        }
    }

    protected void processMessage(Message message) {}

    private ImageButton getErrorButton() {
        if (errorButton == null) {
            errorButton = new ImageButton(getContext());
            errorButton.setBackgroundColor(Color.TRANSPARENT);
            errorButton.setImageResource(R.drawable.message_error_button);
            // From the first button creation on, the row's children are aligned to the bottom, so
            // the button lines up with the bottom of the content.
            setGravity(Gravity.BOTTOM);
            ViewGroup.LayoutParams errorButtonParams = new ViewGroup.LayoutParams(renderErrorButtonSize, renderErrorButtonSize);
            errorButton.setLayoutParams(errorButtonParams);
            errorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The resend event carries only the view id; JS is expected to know which
                    // message the cell shows.
                    mEventDispatcher.dispatchEvent(new MessageResendEvent(getId()));
                }
            });

            // Index 0 places the button to the left of contentView in the horizontal row.
            addView(errorButton, 0);
        }
        return errorButton;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Returns false until a message has been set, so no error button is created before the first
     * message arrives.
     */
    public boolean isSender() {
        Message msg = getMessage();
        return msg != null && msg.getMessageDirection() == Message.MessageDirection.SEND;
    }
    protected ReactContext reactContext;
    protected final EventDispatcher mEventDispatcher;
    private ImageButton errorButton;
    private boolean renderErrorButton;
}
