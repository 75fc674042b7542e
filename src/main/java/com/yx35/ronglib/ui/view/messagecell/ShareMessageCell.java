/*
 * Message cell with no content of its own; it only has the base cell's long-press menu, error
 * button and default handlers.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReactContext;

public class ShareMessageCell extends MessageCell {

    public ShareMessageCell(ReactContext reactContext) {
        super(reactContext);

    }
}
