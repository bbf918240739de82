/*
 * A general message dialog: an icon, an optional title, centred black content text, and a row of
 * buttons added at runtime. The constructors inflate dialog_view and can fill the icon, title and
 * content. The button methods then inflate dialog_view_button into the button container, one
 * button per call, and the buttons split its width evenly. Buttons without their own listener
 * close the dialog.
 */
package com.soltaVia.cebDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaVia.cebActivity.R;

/**
 * 首先调用{@link #CebDialog(Context)}构造该<strong>dialog</strong>，</br>
 * 再调用{@link #setTitle(String)}和{@link #setContent(String)}初始化标题和内容，</br>
 * 再利用{@link #addPurpleButton(String, android.view.View.OnClickListener)}和{@link #addWhiteButton(String, android.view.View.OnClickListener)}添加按钮 </br>
 * 再调用{@link #show()}显示该<strong>dialog</strong>，</br>
 * 关闭dialog时，按钮只需要调用已定义的某个OnClickListener监听事件，</br><br>
 * 
 * 该界面的布局位于dialog_view.xml当中，</br>
 * 按钮的布局模板dialog_view_button.xml用于配合addPurpleButton和addWhiteButton方法</br>
 * 包含导入的样式分别为btn_bg_white 和 btn_bg_purple</br>
 * 
 *@see CebDialog#CebDialog(Context context, String title, String content)
 *
 */
public class CebDialog extends Dialog {

	/**
	 * The inflated root view. Every setter and addButton look up their child views through it.
	 */
	private View dialogView;
	private Context context;

	/**
	 * 1.构造函数
	 * 
	 * @param context
	 */
	public CebDialog(Context context) {
		// The layout fills the window width and wraps its height.
		super(context, R.style.CebDialog);
		this.context = context;
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_view, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, params);
	}

	/**
	 * 1.构造函数，初始化标题和内容都没有确定的dialog，</br>
	 * 2.初始化图标、标题和内容
	 * 
	 * @param context
	 * @param resId
	 *            Drawable的资源id
	 * @param title
	 *            CebDialog的标题
	 * @param content
	 *            CebDialog的内容
	 */
	public CebDialog(Context context, int resId, String title, String content) {
		// The drawable is loaded from resId through the context's resources, so resId has to name
		// a drawable.
		this(context);
		Drawable drawable = context.getResources().getDrawable(resId);
		setIcon(drawable);
		setTitle(title);
		setContent(content);
	}

	/**
	 * 1.构造函数，初始化标题和内容都没有确定的dialog，</br>
	 * 2.初始化标题和内容，</br>
	 * 3.添加默认的purple button，点击后关闭dialog
	 * @param context
	 * @param title 
	 * @param content
	 */
	public CebDialog(Context context, String title, String content) {
		// Uses the fixed tips icon. It also adds one purple "好的" button that only cancels, so the
		// dialog can always be closed.
		this(context);
		Drawable drawable=context.getResources().getDrawable(R.drawable.dialog_view_icon_tips);
		setIcon(drawable);
		setTitle(title);
		setContent(content);
		
		//设置默认button
		addPurpleButton("好的", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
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
	 * 为dialog设置title，为空时隐藏标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		// Both null and "" hide the title with GONE, so it takes no space in the layout.
		if (title!=null&&!"".equals(title)) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.GONE);
		}
	
	}

	/**
	 * 设置dialog的内容
	 * 
	 * @param content
	 *            显示的字符串内容
	 */
	public void setContent(String content) {
		// Each call also resets the gravity, padding, visibility and colour, so content set here
		// always looks the same.
		TextView tv_content = (TextView) dialogView
				.findViewById(R.id.tv_content);
		tv_content.setGravity(Gravity.CENTER_HORIZONTAL);
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setPadding(0, 20, 0, 20);
		tv_content.setText(content);
		tv_content.setTextColor(Color.BLACK);
	}

	/**
	 * 为dialog添加白色背景、灰色文字的按钮
	 * 
	 * @param text
	 *            按钮上的文字
	 * @param onClickListener
	 *            按钮点击监听事件
	 */
	public void addWhiteButton(String text, View.OnClickListener onClickListener) {
		// Uses a grey text colour, RGB 127,127,127. The purple variant uses white text.
		addButton(text, onClickListener, R.drawable.btn_bg_white,
				Color.rgb(127, 127, 127));
	}

	/**
	 * 为dialog添加紫色背景、白色文字的按钮
	 * 
	 * @param text
	 *            按钮上的文字
	 * @param onClickListener
	 *            按钮点击监听事件
	 */
	public void addPurpleButton(String text, View.OnClickListener onClickListener) {
		addButton(text, onClickListener, R.drawable.btn_bg_purple,
				Color.rgb(255, 255, 255));
	}

	/**
	 * 慎用，是dialog的addWhiteButton和addPurpleButton方法的原始方法</br>
	 * 在CebDialog里添加指定背景色的按钮，每个按钮的权值为1</br>
	 * 监听事件为空时，点击按钮关闭dialog</br>
	 * 
	 * @param text
	 *            按钮上的文字
	 * @param onClickListener
	 *            按钮点击监听事件
	 * @param backgrountResId
	 *            按钮的背景色
	 * @param textColor
	 *            设置按钮文字颜色
	 */
	public void addButton(String text, View.OnClickListener onClickListener,
			int backgrountResId, int textColor) {
		// Each call adds one more button. Calling it twice with the same text gives two buttons.
		LinearLayout ll_button_container = (LinearLayout) dialogView
				.findViewById(R.id.ll_button_container);
		// The button is inflated with the container as parent but not attached. This gives it
		// LinearLayout.LayoutParams, which the weight step below casts to.
		Button button = (Button) LayoutInflater.from(context).inflate(
				R.layout.dialog_view_button, ll_button_container, false);
		button.setText(text);
		button.setTextColor(textColor);
		button.setBackgroundResource(backgrountResId);
		// A null listener gets a listener that cancels, so every added button does something.
		if (onClickListener != null) {
			button.setOnClickListener(onClickListener);
		} else {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		}
		// 按钮等分按钮容器
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button
				.getLayoutParams();
		// All buttons have weight 1, so three buttons each take a third of the container.
		layoutParams.weight = 1;
		ll_button_container.addView(button);
	}
	
	/**
	 * 为添加的Button添加的默认的单纯关闭dialog的监听事件
	 * @return
	 */
	public View.OnClickListener getJustCancelDialogClickListener() {
		// Each call returns a new listener bound to this dialog.
		View.OnClickListener clickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		};
		return clickListener;
	}

}
