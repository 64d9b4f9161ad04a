package com.melnotia.maimai.redpackage.event;

/**
 * Posted every second while red packages count down; their countdowns redraw.
 */
public class UpdateRedPackageEvent {
}
