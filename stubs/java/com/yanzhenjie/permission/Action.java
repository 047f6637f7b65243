/*
 * Stand-in for the AndPermission library's callback, which no registry serves.
 */
package com.yanzhenjie.permission;

public interface Action<T> {

	void onAction(T data);
}
