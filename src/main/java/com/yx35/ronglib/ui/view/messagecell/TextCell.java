/*
 * A horizontal row holding a frame that fills it and wraps a TextCellView, used to show plain text
 * with a copy menu. Setters pass props straight to the inner text view. A long press on the frame
 * finds the hosting Activity, builds the popup items from getPopItems and shows a PopupView over
 * the Activity's content; a tap goes to onClickText.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.yx35.core.widget.PopItem;
import com.yx35.core.widget.PopupView;

import java.util.ArrayList;
import java.util.List;

public class TextCell extends LinearLayout {
    private ReactContext reactContext;
    private FrameLayout contentView;
    private TextCellView textView;

    public TextCell(final ReactContext context) {
        super(context);
        this.reactContext = context;
        setOrientation(HORIZONTAL);

        contentView = new FrameLayout(context);
        // Weight 1 with MATCH_PARENT lets the frame take the whole width of the row.
        LinearLayout.LayoutParams contentViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        addView(contentView, contentViewParams);

        textView = new TextCellView(context);
        contentView.addView(textView);

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu();
                // Returning true consumes the long press, so no click is delivered for the same
                // touch.
                return true;
            }
        });

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickText();
            }
        });
    }

    protected void showMenu() {
        Activity activity = getCurrentActivity();
        // With no Activity found the menu is simply not shown.
        if (activity != null) {
            List<PopItem> items = new ArrayList<>();
            items.addAll(getPopItems());
            // The popup is anchored to the first child of the Activity's content frame rather than
            // to this cell.
            PopupView popupView = new PopupView(reactContext, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), true);
            popupView.setItems(items);
            popupView.show();
        }
    }

    /**
     * Walks the chain of wrapped contexts, unwrapping one base context per step, until it reaches
     * an Activity; it returns null once a context is not a ContextWrapper.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Subclasses can override this list; the single item here copies the raw cell text, not the
     * rendered HTML with face images, to the clipboard as plain text.
     */
    protected List<PopItem> getPopItems() {
        List<PopItem> items = new ArrayList<>();
        items.add(new PopItem("复制", new PopItem.Listener() {
            @Override
            public void onClick() {
                ClipboardManager cmb = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", textView.getCellText());
                cmb.setPrimaryClip(clipData);
            }
        }));
        return items;
    }

    /**
     * Empty here, so taps do nothing unless a subclass overrides it.
     */
    protected void onClickText() {

    }

    private Activity currentActivity;

    /**
     * The Activity is looked up once and cached; a value given to setCurrentActivity is used
     * instead, and setting null makes the next call look it up again.
     */
    public Activity getCurrentActivity() {
        if (currentActivity == null) {
            currentActivity = getActivity();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setText(String text) {
        textView.setCellText(text);
    }

    public void setTextColor(String textColor) {
        textView.setTextColor(textColor);
    }

    public void setFont(ReadableMap font) {
        textView.setFont(font);
    }

    public void setLineHeightMultiple(float lineHeightMultiple) {
        textView.setLineHeightMultiple(lineHeightMultiple);
    }

    public void setIsSender(boolean isSender) {
        textView.setIsSender(isSender);
    }
}
