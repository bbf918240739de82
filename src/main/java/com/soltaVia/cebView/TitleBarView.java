/*
 * A LinearLayout that inflates the title_bar layout, keeps references to its left button, right
 * button and title text, and offers setters that restyle the buttons for roles such as back, home,
 * login, phone number and notice. Both constructors inflate the layout, add it to this view and
 * then look up the three children. The setters assume those children were found.
 */
package com.soltaVia.cebView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;

/**
 * @describtion 自定义titleBar(标题栏)
 */
public class TitleBarView extends LinearLayout{
	
	private Button  btnLeft        ;//左边的button
	private Button  btnRight       ;//右边的button
	private TextView tvTitle       ;//中间的标题
	
	/**
	 * Builds the bar from code: the layout is inflated without a parent, added once, and its child
	 * views are looked up as in the two-argument constructor.
	 */
	public TitleBarView(Context context) {
		super(context);
		View titleBar = inflate(context, R.layout.title_bar, null);
		// The inflated bar fills this view in both directions.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		addView(titleBar, layoutParams);
		initWidgetReference();
	}  
	  
	public TitleBarView(Context c, AttributeSet attrs) {  
        super(c, attrs);  
        // Inflate the layout  
        LayoutInflater in = LayoutInflater.from(c);  
        // The cast requires the root of title_bar to be a RelativeLayout; any other root throws a
        // ClassCastException.
        RelativeLayout titleBar = (RelativeLayout)in.inflate(R.layout.title_bar, null);  
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
        lp.gravity = Gravity.CENTER;  
        // Clears any existing children so the bar is the only child.
        this.removeAllViews();  
        this.addView(titleBar, lp);  
          
        initWidgetReference();   
    }
	
	private void initWidgetReference() {
		// The lookup searches the added layout; if an id is missing the field stays null and the
		// setters that use it throw.
		btnLeft = (Button) findViewById(R.id.title_bar_btn_left);
		btnRight = (Button) findViewById(R.id.title_bar_btn_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}  
	
	public Button getLeftButton() {  
        return btnLeft;  
    }  
  
    public Button getRightButton() {  
        return btnRight;  
    }  
  
    public TextView getTitleView() {  
        return tvTitle;  
    }  
    
    public void setTitle(int id) {  
        tvTitle.setText(id);  
    }  
  
    public void setTitle(String t) {  
        tvTitle.setText(t);  
    } 
   
    public void hideLeftButton() {  
        btnLeft.setVisibility(View.GONE);  
    }  
  
    public void showLeftButton() {  
        btnLeft.setVisibility(View.VISIBLE);  
    }    
    
    public void hideRightButton() {  
        btnRight.setVisibility(View.GONE);  
    }  
  
    public void showRightButton() {  
        btnRight.setVisibility(View.VISIBLE);  
    } 
    
    public void setLeftButtonLooks(Drawable icon, String text) {  
        if (icon != null) {  
            // setCompoundDrawables draws with the bounds as given, so they are set to the icon's
            // minimum size first.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());  
            btnLeft.setCompoundDrawables(icon, null, null, null);  
        } else {  
            btnLeft.setCompoundDrawables(null, null, null, null);  
        } 
        
        if (text != null) {  
            btnLeft.setText(text);  
        } else {  
            // A null text clears the label instead of keeping the old one.
            btnLeft.setText("");  
        }          
    }  
    
    public void setLeftButtonBackLooks(View.OnClickListener ocl){
    	// Makes the left button a visible 28×28 dp square by editing its existing layout params in
    	// place.
    	setLeftButtonLayoutParams();
    	btnLeft.setOnClickListener(ocl);
    	btnLeft.setBackgroundResource(R.drawable.title_bar_btn_icon_back);
    }
    
    public void setLeftButtonLoginLooks(){
    	setLeftButtonLooks(null, null);
		// Login look: a 35 dp wide, 32 dp high button with no icon or text.
		btnLeft.getLayoutParams().height = CebTools.dipTopx(getContext(), 32);
		btnLeft.getLayoutParams().width = CebTools.dipTopx(getContext(), 35);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setBackgroundResource(R.drawable.login_icon1);
    }
    
    public void setLeftButtonHomeLook(View.OnClickListener ocl){
    	setLeftButtonLayoutParams();
    	btnLeft.setOnClickListener(ocl);
    	btnLeft.setBackgroundResource(R.drawable.icon_home);
    }
    
    private void setLeftButtonLayoutParams(){
    	btnLeft.getLayoutParams().height = CebTools.dipTopx(getContext(), 28);
		btnLeft.getLayoutParams().width = CebTools.dipTopx(getContext(), 28);
		btnLeft.setVisibility(View.VISIBLE);
    }
    
    public void setLeftButtonPhoneNumLooks(String number){
    	// Sizes the button to its text, so the phone number is shown left-aligned in black.
    	btnLeft.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
    	btnLeft.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
    	btnLeft.setGravity(Gravity.LEFT);
    	btnLeft.setTextColor(Color.BLACK);
    	btnLeft.setText(number);
    }
    
    public void setRightButtonNoticeLooks(View.OnClickListener ocl){
    	btnRight.setOnClickListener(ocl);
		btnRight.setBackgroundResource(R.drawable.notice_num_btn_bg);
		// setTextSize with a bare number uses scaled pixels.
		btnRight.setTextSize(12);
		btnRight.setGravity(Gravity.CENTER);
		btnRight.setPadding(0, 0, 0, 0);
		btnRight.getPaint().setFakeBoldText(true);
		btnRight.setVisibility(View.VISIBLE);
    }
    
    /**
     * 设置右按钮样式
     * @param icon
     * @param text
     */
    public void setRightButtonLooks(Drawable icon, String text) {  
    	// A null icon removes the background.
    	btnRight.setBackgroundDrawable(icon);
        if (text != null) {  
            btnRight.setText(text);  
        } else {  
            btnRight.setText("");  
        }          
    } 

	
}
