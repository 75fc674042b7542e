/*
 * Marker event for the keyboard hiding; it carries no data.
 */
package com.yx35.core.common;

public class KeyboardDidHideEvent extends BaseEvent {
}
