/*
 * Empty common supertype that the keyboard event classes extend.
 */
package com.yx35.core.common;

public class BaseEvent {
}
