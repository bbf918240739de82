/*
 * Callback reporting whether the soft keyboard is open.
 */
package com.soltaVia.cebView;

/**
 * 软键盘状态监听 
 *
 */
public interface InputMethodStatusListener {
	void inputMethodStatus(boolean isOpen);
}
