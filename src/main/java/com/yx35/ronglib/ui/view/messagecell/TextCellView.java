package com.yx35.ronglib.ui.view.messagecell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
        setTextSize(17);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xFF000000);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(textParams);
    }

    public void setCellText(String text) {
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
        if (textColor != null) {
            setTextColor(Color.parseColor(textColor));
        }
    }

    /**
     * Takes the map's fontSize (sp) and fontWeight ("bold" or a weight of 600 and more is bold).
     */
    public void setFont(ReadableMap font) {
        if (font == null) {
            return;
        }
        if (font.hasKey("fontSize")) {
            setTextSize((float) font.getDouble("fontSize"));
        }
        if (font.hasKey("fontWeight")) {
            String weight = font.getString("fontWeight");
            boolean bold = weight.equals("bold") || (weight.matches("\\d+") && Integer.parseInt(weight) >= 600);
            setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void setLineHeightMultiple(float lineHeightMultiple) {
        if (lineHeightMultiple > 0) {
            setLineSpacing(0, lineHeightMultiple);
        }
    }
}
