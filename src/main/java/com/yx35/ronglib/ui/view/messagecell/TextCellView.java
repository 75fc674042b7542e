/*
 * A TextView that renders a message string with face codes turned into inline images: the text
 * goes through FaceHelper.replace and then Html.fromHtml, whose image callback loads each image
 * source as a mipmap resource. It picks a bubble background by sender side and delegates colour,
 * font and line height to TextMessageView's static helpers.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.yx35.core.common.FaceHelper;
import com.yx35.core.common.ResHelper;
import com.yx35.ronglib.R;

public class TextCellView extends TextView {
    private String cellText;

    public TextCellView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Defaults are 17 sp text, vertically centred, opaque black; the wrap-content params let
        // it size to its text.
        setTextSize(17);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xFF000000);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(textParams);
    }

    public void setCellText(String text) {
        // The raw string is kept for copying, since the displayed text is converted HTML.
        cellText = text;
        String content = FaceHelper.replace(getContext(), cellText);
        setText(Html.fromHtml(content, imageGetter, null));
    }

    public String getCellText() {
        return cellText;
    }

    public void setIsSender(boolean isSender) {
        if (isSender) {
            setBackgroundResource(R.drawable.sender_text_node);
        } else {
            setBackgroundResource(R.drawable.receiver_text_node);
        }
    }

    /**
     * Field initialisers run before the constructor body, so this getter exists when setCellText
     * is first called. Each drawable is drawn at 1.5 times its intrinsic size: a 32x32 image gets
     * bounds of 48x48.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = ResHelper.getMipmapResId(source);
            Drawable drawable = ContextCompat.getDrawable(getContext(), id);
            if (drawable != null) {
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 1.5), (int) (drawable.getIntrinsicHeight() * 1.5));
            }
            return drawable;
        }
    };

    public void setTextColor(String textColor) {
        TextMessageView.applyTextColor(this, textColor);
    }

    public void setFont(ReadableMap font) {
        TextMessageView.applyFont(this, font);
    }

    public void setLineHeightMultiple(float lineHeightMultiple) {
        TextMessageView.applyLineHeightMultiple(this, lineHeightMultiple);
    }
}
