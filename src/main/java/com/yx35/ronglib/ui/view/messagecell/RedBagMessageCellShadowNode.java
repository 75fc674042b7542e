/*
 * Gives React's layout engine a size for a red bag cell by measuring a throwaway RedBagMessageView
 * off screen. It keeps the latest message map and renderErrorButton prop. measure builds and fills
 * the temporary view, measures it within the given width and a 90 dp height cap, adds room for the
 * error button, and caches the result. Each prop setter clears the cache and calls dirty() so the
 * next layout pass measures again.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNodeAPI;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.MeasureUtil;
import com.yx35.ronglib.R;
import com.yx35.ronglib.Utils;
import com.yx35.ronglib.core.model.RedBagMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RedBagMessageCellShadowNode extends LayoutShadowNode implements CSSNodeAPI.MeasureFunction {


    public RedBagMessageCellShadowNode() {
        super();
        // Registering itself as the measure function is what makes the layout engine call measure
        // for this node.
        setMeasureFunction(this);
    }
    @ReactProp(name = "message")
    public void setMessage(ReadableMap message) {
        messageMap = message;
        mMeasured = false;
        // dirty() marks the node for relayout; without it, a changed message would not lead to a
        // new measurement.
        dirty();
    }

    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(boolean renderErrorButton) {
        this.renderErrorButton = renderErrorButton;
        mMeasured = false;
        dirty();
    }
    private boolean renderErrorButton;
    private ReadableMap messageMap;
    private boolean mMeasured;
    private int mWidth;
    private int mHeight;
    private float mMeasuredWidth;
    @Override
    public long measure(CSSNodeAPI node, float width, CSSMeasureMode widthSpec, float height, CSSMeasureMode heightSpec) {

        // Measures only when the height is unconstrained, meaning NaN or not positive; otherwise
        // it returns 0.
        if (Float.isNaN(height) || height<=0) {
            // The result is kept until message, renderErrorButton or the width changes.
            if (!mMeasured || width != mMeasuredWidth) {
                Message message = Utils.convertToMessage(messageMap);
                MessageContent content = message.getContent();
                RedBagMessage redBagMessage = null;
                if (content instanceof RedBagMessage) {
                    redBagMessage = (RedBagMessage)content;
                }
                if (redBagMessage != null) {
                    RedBagMessageView redBagMessageView = new RedBagMessageView(getThemedContext());
                    if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                        redBagMessageView.setBackgroundResource(R.drawable.sender_money_node_bg);
                    } else {
                        redBagMessageView.setBackgroundResource(R.drawable.receiver_money_node_bg);
                    }
                    redBagMessageView.setRedBagMessage(redBagMessage);

                    // Worked example at density 2 with the error button shown: the button is 80
                    // px, so a 300 px width leaves 220 px for the view. A view measuring 180×120
                    // then gives mWidth 260 and mHeight max(120, 80) = 120.
                    float maxWidth = width;
                    float maxHeight = PixelUtil.toPixelFromDIP(90f);//won't be nan or negtive
                    maxWidth = renderErrorButton ? (maxWidth-MessageCell.renderErrorButtonSize) : maxWidth;

                    // The width mode comes from the layout engine, while height is always AT_MOST
                    // the 90 dp cap.
                    int widthMeasureSpec = MeasureUtil.getMeasureSpec(maxWidth, widthSpec);
                    int heightMeasureSpec = MeasureUtil.getMeasureSpec(maxHeight, CSSMeasureMode.AT_MOST);
                    redBagMessageView.measure(widthMeasureSpec,heightMeasureSpec);
                    int w = redBagMessageView.getMeasuredWidth();
                    int h = redBagMessageView.getMeasuredHeight();
                    w = renderErrorButton ? (w+MessageCell.renderErrorButtonSize) : w;
                    mWidth = w;
                    // Height is never less than the error button size, even when renderErrorButton
                    // is false.
                    mHeight = h>MessageCell.renderErrorButtonSize ? h:MessageCell.renderErrorButtonSize;
                }
                else {
                    // Content that is not a RedBagMessage gets a fixed 210×90 dp size.
                    mWidth = (int)PixelUtil.toPixelFromDIP(210f);
                    mHeight = (int)PixelUtil.toPixelFromDIP(90f);
                }
                mMeasured = true;
                // The width is stored so that measuring again against the same width reuses mWidth
                // and mHeight.
                mMeasuredWidth = width;
            }
            return MeasureOutput.make(mWidth, mHeight);
        }
        return 0;
    }
}
