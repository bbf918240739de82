/*
 * Two callback pairs: a deprecated pair keyed by an int tag with an Object result, and a pair that
 * passes Bundles.
 */
package com.pellevel.listener;

import android.os.Bundle;

/**
 * PellevelLoad的加载监听：doInBackground在后台线程中执行，doInUI在UI线程中执行。
 */
public interface PellevelLoadListener {

	@Deprecated
	public Object doInBackground(int asyncTag);

	@Deprecated
	public void doInUI(Object result, int asyncTag);

	public Bundle doInBackground(Bundle bundle);

	public void doInUI(Bundle bundle);
}
