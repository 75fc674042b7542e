/*
 * Supplies the built-in emoji set to the shared emotion pager. The emoji tokens, taken in the key
 * order of FaceHelper.EMOJIS, are cut into pages of 20, and every page is a 7-column grid of 21
 * cells whose last cell deletes. Both drawing and tapping map a page and cell through getToken, so
 * a cell shows exactly what its tap sends. Taps leave the class only as EmojiClickEvent posts on
 * the default EventBus.
 */
package com.yx35.ronglib.ui.emotion;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.facebook.react.uimanager.PixelUtil;
import com.yx35.core.common.FaceHelper;
import com.yx35.core.common.ResHelper;
import com.yx35.ronglib.R;
import com.yx35.ronglib.ui.event.EmojiClickEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in emoji: pages of 20 emoji and a delete cell. A tap posts EmojiClickEvent with the
 * emoji's token, or "" from the delete cell.
 */
public class EmojiEmotion extends BaseEmotion {
    private static final int PAGE_EMOJI_COUNT = 20;

    private final List<String> tokens = new ArrayList<>(FaceHelper.EMOJIS.keySet());

    @Override
    public int getPageCount() {
        // Ceiling division: 45 tokens give (45 + 19) / 20 = 3 pages, the last holding 5 emoji.
        return (tokens.size() + PAGE_EMOJI_COUNT - 1) / PAGE_EMOJI_COUNT;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public int getIconRes() {
        return R.mipmap.expression_1;
    }

    @Override
    protected int getColumns() {
        return 7;
    }

    @Override
    protected int getCellCount(int pageIndex) {
        // Every page has 21 cells, the last page too, so its unused emoji slots become cells with
        // no image and the delete cell stays at position 20.
        return PAGE_EMOJI_COUNT + 1;
    }

    /** The token of a cell; "" for the delete cell, null for an empty cell of the last page. */
    private String getToken(int pageIndex, int position) {
        if (position == PAGE_EMOJI_COUNT) {
            return "";
        }
        // Page 2, position 3 is token 43; on a short last page the index can pass the end of the
        // list, which gives null.
        int index = pageIndex * PAGE_EMOJI_COUNT + position;
        return index < tokens.size() ? tokens.get(index) : null;
    }

    @Override
    protected View getCellView(Context context, int pageIndex, int position) {
        ImageView imageView = new ImageView(context);
        int size = (int) PixelUtil.toPixelFromDIP(40);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        String token = getToken(pageIndex, position);
        if ("".equals(token)) {
            imageView.setImageResource(android.R.drawable.ic_input_delete);
        } else if (token != null) {
            imageView.setImageResource(ResHelper.getMipmapResId(FaceHelper.EMOJIS.get(token)));
        }
        return imageView;
    }

    @Override
    protected void onCellClick(int pageIndex, int position) {
        String token = getToken(pageIndex, position);
        // Empty cells post nothing, while the delete cell posts "".
        if (token != null) {
            EventBus.getDefault().post(new EmojiClickEvent(token));
        }
    }
}
