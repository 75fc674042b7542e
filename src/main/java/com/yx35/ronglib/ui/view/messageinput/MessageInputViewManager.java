/*
 * Registers a React Native view manager named "RCTMessageInputView" that creates MessageInputView
 * instances backed by a MessageInputShadowNode, and tells JavaScript which native event names map
 * to which handler props. Incoming props are turned into native models before reaching the view:
 * the toolbarState string becomes an InputToolbarView.State, and the emotions and plugins arrays
 * of maps are copied into PackageEmotion, PackageEmotionItem and PluginItem lists. Because
 * needsCustomLayoutForChildren returns true, the view positions its own children.
 */
package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.yx35.ronglib.ui.emotion.PackageEmotion;
import com.yx35.ronglib.ui.emotion.PackageEmotionItem;
import com.yx35.ronglib.ui.plugin.PluginItem;
import com.yx35.ronglib.ui.view.input.InputToolbarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageInputViewManager extends ViewGroupManager<MessageInputView> {

    /**
     * JavaScript refers to the native component by this name, which getName returns.
     */
    public static final String REACT_CLASS = "RCTMessageInputView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Must build an instance of the same class that getShadowNodeClass reports, so both describe
     * one shadow node type.
     */
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new MessageInputShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return MessageInputShadowNode.class;
    }

    @Override
    protected MessageInputView createViewInstance(ThemedReactContext reactContext) {
        MessageInputView view = new MessageInputView(reactContext);
        return view;
    }

    /**
     * Returning true stops React Native from laying out this view's children, leaving their
     * placement to MessageInputView.
     */
    @Override
    public boolean needsCustomLayoutForChildren() {
        return true;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // MapBuilder.of takes at most seven key/value pairs, so the two remaining events are added
        // with put afterwards; each entry maps a native "top" event name to the JavaScript prop
        // that receives it.
        Map map = MapBuilder.of(
                "topVoiceRecordStart", MapBuilder.of("registrationName", "onVoiceRecordStart"),
                "topVoiceRecordFinished", MapBuilder.of("registrationName", "onVoiceRecordFinished"),
                "topVoiceRecordCancelled", MapBuilder.of("registrationName", "onVoiceRecordCancelled"),
                "topVoiceRecordTouchLeave", MapBuilder.of("registrationName", "onVoiceRecordTouchLeave"),
                "topVoiceRecordTouchReturn", MapBuilder.of("registrationName", "onVoiceRecordTouchReturn"),
                "topVoiceUpdateLevel", MapBuilder.of("registrationName", "onVoiceUpdateLevel"),
                "topSendMessage", MapBuilder.of("registrationName", "onSendMessage"));
        map.put("topVoiceTooShortAlert", MapBuilder.of("registrationName", "onVoiceTooShortAlert"));
        map.put("topPluginItemClick", MapBuilder.of("registrationName", "onPluginItemClick"));
        return map;
    }

    @ReactProp(name = "toolbarState")
    public void setToolbarState(MessageInputView view, String toolbarState) {
        // The raw string from JavaScript is converted before the view sees it, so the view only
        // deals with the enum.
        InputToolbarView.State state = InputToolbarView.convertToState(toolbarState);
        view.setToolbarState(state);
    }

    @ReactProp(name = "emotions")
    public void setEmotions(MessageInputView view, ReadableArray emotions) {
        // Each entry of emotions is a map with an "icon" tab image and an "items" array; for
        // example {icon: "a.png", items: [{link, thumb, mime}]} yields one PackageEmotion holding
        // one item whose name is "".
        List<PackageEmotion> packageEmotions = new ArrayList<>();
        for (int i = 0; i < emotions.size(); i++) {
            ReadableMap emotion = emotions.getMap(i);
            String tabIconPath = emotion.getString("icon");
            ReadableArray items = emotion.getArray("items");
            List<PackageEmotionItem> packageEmotionItems = new ArrayList<>();
            for (int j = 0; j < items.size(); j++) {
                ReadableMap item = items.getMap(j);
                PackageEmotionItem packageEmotionItem = new PackageEmotionItem();
                // name is optional and falls back to an empty string, so every item carries a
                // non-null name.
                if (item.hasKey("name")) {
                    packageEmotionItem.setName(item.getString("name"));
                } else {
                    packageEmotionItem.setName("");
                }
                // link, thumb and mime are read without hasKey checks, so every item is expected
                // to provide them.
                String link = item.getString("link");
                packageEmotionItem.setLink(link);
                String thumb = item.getString("thumb");
                packageEmotionItem.setThumb(thumb);
                String mime = item.getString("mime");
                packageEmotionItem.setMime(mime);
                // width and height are set only when present; otherwise the item keeps whatever
                // defaults PackageEmotionItem has.
                if (item.hasKey("width")) packageEmotionItem.setWidth(item.getInt("width"));
                if (item.hasKey("height")) packageEmotionItem.setHeight(item.getInt("height"));
                packageEmotionItems.add(packageEmotionItem);
            }
            packageEmotions.add(new PackageEmotion(tabIconPath, packageEmotionItems));
        }
        view.setEmotions(packageEmotions);
    }

    @ReactProp(name = "plugins")
    public void setPlugins(MessageInputView view, ReadableArray plugins) {
        // Each plugin map supplies id, name and icon strings, and the list keeps the JavaScript
        // order, which PluginView uses to place items on its pages.
        List<PluginItem> pluginItems = new ArrayList<>();
        for (int i = 0; i < plugins.size(); i++) {
            ReadableMap plugin = plugins.getMap(i);
            PluginItem pluginItem = new PluginItem();
            pluginItem.setId(plugin.getString("id"));
            pluginItem.setName(plugin.getString("name"));
            pluginItem.setIcon(plugin.getString("icon"));
            pluginItems.add(pluginItem);
        }
        view.setPlugins(pluginItems);
    }

}
