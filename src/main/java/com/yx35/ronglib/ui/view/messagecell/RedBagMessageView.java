/*
 * Wraps the inflated red_bag_msg_cell layout and copies a RedBagMessage's title, description and
 * sign into its three text views. Both the cell and the shadow node's measurement use it, so
 * changes to the layout change the measured size too.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yx35.ronglib.R;
import com.yx35.ronglib.core.model.RedBagMessage;

public class RedBagMessageView extends RelativeLayout {
    public RedBagMessageView(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attr) {

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(textParams);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's children are added to this view and the returned
        // view is this view, so findViewById searches the inflated children.
        View view = inflater.inflate(R.layout.red_bag_msg_cell, this, true);
        titleView = (TextView)view.findViewById(R.id.tv_money_title);
        descView = (TextView)view.findViewById(R.id.tv_money_desc);
        signView = (TextView)view.findViewById(R.id.tv_money_sign);
    }
    private TextView titleView;
    private TextView descView;
    private TextView signView;

    /**
     * Reads all three fields from the message, so it needs a non-null argument.
     */
    public void setRedBagMessage(RedBagMessage redBagMessage) {
        titleView.setText(redBagMessage.getTitle());
        descView.setText(redBagMessage.getDesc());
        signView.setText(redBagMessage.getSign());
    }
}
