package com.sysatix.hremote.util;

/**
 * One enter/exit animation pair for ActivityLauncher. A resource id of 0 means no animation on
 * that side.
 */
public class LaunchExtra {
	public final int enterAnim;
	public final int exitAnim;

	public LaunchExtra(int enterAnim, int exitAnim) {
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}
}
