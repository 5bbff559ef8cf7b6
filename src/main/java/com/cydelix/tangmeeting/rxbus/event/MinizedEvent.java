package com.cydelix.tangmeeting.rxbus.event;

/**
 * The meeting screen was minimised to a floating window.
 */
public class MinizedEvent {
}
