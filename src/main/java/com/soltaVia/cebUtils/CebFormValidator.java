/*
 * Checks EditText contents for a phone number, a password, empty text or a six-digit verification
 * code, and marks a failed field with an error background and focus.
 */
package com.soltaVia.cebUtils;

import android.text.TextUtils;
import android.widget.EditText;

import com.soltaVia.cebActivity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CebFormValidator {
	/**
	 * editText是否为手机号码形式
	 * @param editText
	 * @return
	 */
	public static boolean isEditTextValidPhoneNum(EditText editText){
		String phone = CebTools.getPureStringFromEditText(editText);
		return StringRegExUtil.validMobilePhoneNum(phone);
	}
	/**
	 * editText是否为合法的密码形式
	 * @param editText
	 * @return
	 */
	public static boolean isEditTextValidPwd(EditText editText){
		String pwd = editText.getText().toString();
		// The raw, untrimmed text must be 6 to 20 characters inclusive and contain none of the
		// listed ASCII or full-width punctuation; "abc123" passes, "abc12!" fails, and spaces are
		// allowed.
		if (pwd == null||pwd.length() < 6||pwd.length() > 20 ) {
            return false;
	    }
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(pwd);
        return !matcher.find();
	}
	/**
	 * editText是否为空字符串
	 * @param editText
	 * @return
	 */
	public static boolean isEditTextEmpty(EditText editText){
		String text = CebTools.getPureStringFromEditText(editText);
		return TextUtils.isEmpty(text);
	}
	/**
	 * 当内容错误的时候进行这个方法，变色，请求焦点
	 * @param editText
	 */
	public static void onEditTextContentError(EditText editText){
		if(editText!=null){
			// Nothing here restores the normal background, so the error look stays until other
			// code resets it.
			editText.setBackgroundResource(R.drawable.form_edit_text_bg_error);
			editText.requestFocus();
		}
	}
	/**
	 * 验证码输入是否为6位数字
	 * @param verifyCode
	 * @return
	 */
	public static boolean isVerifyCode(EditText verifyCode){
		// Surrounding whitespace is trimmed first, so " 123456 " passes while "12345" or "12345a"
		// fails.
		String vcode = verifyCode.getText().toString().trim();
	    return vcode.matches("^\\d{6}$");
	}
}
