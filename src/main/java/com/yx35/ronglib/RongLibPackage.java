/*
 * Exposes this library's native views to React Native. It supplies no native modules and no
 * JavaScript modules, only view managers for the chat input bar and for each message cell type,
 * and it builds new manager instances on every call. A new message cell type needs its manager
 * added to createViewManagers before JavaScript can use its view.
 */
package com.yx35.ronglib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.yx35.ronglib.ui.view.messagecell.EmotionMessageCellManager;
import com.yx35.ronglib.ui.view.messagecell.ImageMessageCellManager;
import com.yx35.ronglib.ui.view.messagecell.LocationMessageCellManager;
import com.yx35.ronglib.ui.view.messagecell.RedBagMessageCellManager;
import com.yx35.ronglib.ui.view.messagecell.ShareMessageCellManager;
import com.yx35.ronglib.ui.view.messagecell.ShortVideoMessageCellManager;
import com.yx35.ronglib.ui.view.messagecell.TextCellManager;
import com.yx35.ronglib.ui.view.messagecell.TextMessageCellManager;
import com.yx35.ronglib.ui.view.messagecell.VoiceMessageCellManager;
import com.yx35.ronglib.ui.view.messageinput.MessageInputViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the chat views of com.yx35.ronglib: the message input bar and the message cells.
 */
public class RongLibPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // An empty list means no native modules are registered from this package.
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The input bar and the nine cell managers are created together here; the order of the
        // list has no effect on the cells themselves.
        return Arrays.<ViewManager>asList(
                new MessageInputViewManager(),
                new TextCellManager(),
                new TextMessageCellManager(),
                new ImageMessageCellManager(),
                new EmotionMessageCellManager(),
                new LocationMessageCellManager(),
                new RedBagMessageCellManager(),
                new ShareMessageCellManager(),
                new ShortVideoMessageCellManager(),
                new VoiceMessageCellManager()
        );
    }
}
