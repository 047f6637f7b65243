package com.yanzhenjie.permission;

/**
 * Stand-in for the AndPermission library's callback, which no registry serves.
 */
public interface Action<T> {

	void onAction(T data);
}
