/*
 * PellevelDialog calls these after dismissing itself and always passes 0 as the tag.
 */
package com.pellevel.listener;

/**
 * PellevelDialog的按钮监听，dialog_tag为弹出对话框时的标签。
 */
public interface PellevelDialogListener {

	public void OnDialog_ok(int dialog_tag);

	public void OnDialog_cancel(int dialog_tag);
}
