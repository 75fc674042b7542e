package com.yx35.ronglib.ui.plugin;

/**
 * One entry of the plugin panel: the id and name reported on tap, and the icon's source.
 */
public class PluginItem {
    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
