/*
 * A selection dialog with an icon, a title, content text and buttons added at runtime, built on
 * the CebSelectItemsDialog style. It uses the window's decor view to find its children. Buttons
 * share the container width equally. Unlike CebDialog, title and content are always set as given,
 * and buttons have no default close action.
 */
package com.soltaVia.cebDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaVia.cebActivity.R;

public class CebSelectItemsDialog extends Dialog{

	private View dialogView;
	private Context context;

	/**
	 * 1.构造函数
	 * @param context
	 */
	public CebSelectItemsDialog(Context context) {
		super(context, R.style.CebSelectItemsDialog);
		this.context = context;
		// The layout is set by resource id, so the window owns the view tree, and the decor view
		// found below is the root for every later lookup.
		setContentView(R.layout.ceb_select_items_dialog_view);
		// 用于查找布局中的各个控件
		dialogView = getWindow().getDecorView();
	}
	
	/**
	 * 1.构造函数，初始化标题和内容都没有确定的dialog，</br>
	 * 2.初始化图标、标题和内容
	 * @param context
	 * @param resId Drawable的资源id
	 * @param title CebDialog的标题
	 * @param content CebDialog的内容
	 */
	public CebSelectItemsDialog(Context context , int resId , String title , String content) {
		// The drawable is loaded from resId through the context's resources.
		this(context);
		Drawable drawable = context.getResources().getDrawable(resId);
		setIcon(drawable);
		setTitle(title);
		setContent(content);
	}

	/**
	 * 设置左上角的图标资源
	 * 
	 * @param drawable
	 */
	public void setIcon(Drawable drawable) {
		ImageView iv_icon = (ImageView) dialogView.findViewById(R.id.iv_icon);
		iv_icon.setImageDrawable(drawable);
	}

	/**
	 * 为dialog设置title
	 * @param title
	 */
	public void setTitle(String title) {
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		// The title stays visible even when it is empty or null.
		tv_title.setText(title);
	}

	/**
	 * 设置dialog的内容
	 * @param content	显示的字符串内容
	 */
	public void setContent(String content) {
		TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
		tv_content.setText(content);
	}

	/**
	 * 为dialog添加白色背景的按钮
	 * @param text 按钮上的文字
	 * @param onClickListener 按钮点击监听事件
	 */
	public void addWhiteButton(String text, View.OnClickListener onClickListener) {
		addButton(text, onClickListener, R.drawable.btn_bg_white);
	}

	/**
	 * 为dialog添加紫色背景的按钮
	 * @param text 按钮上的文字
	 * @param onClickListener 按钮点击监听事件
	 */
	public void addPurpleButton(String text, View.OnClickListener onClickListener) {
		addButton(text, onClickListener, R.drawable.btn_bg_purple);
	}

	/**
	 * 慎用，是dialog的addWhiteButton和addPurpleButton方法的原始方法</br>
	 * 在dialog里添加指定背景色的按钮，每个按钮的权值为1</br>
	 * @param text 按钮上的文字
	 * @param onClickListener 按钮点击监听事件
	 * @param backgrountResId 按钮的背景色
	 */
	public void addButton(String text, View.OnClickListener onClickListener,
			int backgrountResId) {
		LinearLayout ll_button_container = (LinearLayout) dialogView
				.findViewById(R.id.ll_button_container);
		// The button is inflated with the container as parent but not attached, so it gets
		// LinearLayout.LayoutParams for the weight cast below.
		Button button = (Button) LayoutInflater.from(context).inflate(
				R.layout.dialog_view_button, ll_button_container, false);
		button.setText(text);
		button.setBackgroundResource(backgrountResId);
		// A null listener leaves the button with no click action, so it does not close the dialog.
		if (onClickListener != null) {
			button.setOnClickListener(onClickListener);
		}
		// 按钮等分按钮容器
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button
				.getLayoutParams();
		// Weight 1 on every button splits the container width equally.
		layoutParams.weight = 1;
		ll_button_container.addView(button);
	}

}
