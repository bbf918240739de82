/*
 * Builds Android form rows from server-supplied field models: each row is an inflated layout
 * holding a label plus either a text input or a tap-to-choose TextView.
 * generateAppendPaymentFormField picks the builder from the field type, and both builders set the
 * label and tag the input view with a field identifier so the form can be read back later. Choice
 * rows keep their parsed options and the current key and value as keyed tags on the TextView;
 * setSpinnerLikeValueWithIndex writes those tags, and getSpinnerKey and getSpinnerValue read them.
 */
package com.soltaVia.cebActivity.payment;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.QueryPaymentBillParamModel;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebDialog.WheelCebDialog;
import com.soltaVia.cebView.ClearableEditText;
import com.pellevel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPaymentFormFieldGenerator {
	public final static int FIELD_TYPE_EDIT_TEXT = 0;// 输入框类型
	public final static int FIELD_TYPE_SPINNER = 1; // 下拉框类型

	/**
	 * 获取一条从服务器端获取的付款项输入控件模型，通过该模型的fieldType值，生成对应的表单控件对象
	 * 
	 * @param context
	 * @param model
	 * @return LinearLayout 一个付款信息录入表单项的组合控件，前面是标头，后面是输入框（或下拉框）
	 */
	public static LinearLayout generateAppendPaymentFormField(Context context, QueryPaymentBillParamModel model, String billKey) {
		// A null type throws NullPointerException, and a type other than 0 or 1 returns
		// null, so callers must handle null.
		int fieldType = model.getFiledType();
		switch (fieldType) {
		case FIELD_TYPE_EDIT_TEXT:
			return generateLabelAndEditTextFormField(context, model, billKey);
		case FIELD_TYPE_SPINNER:
			return generateLabelAndSpinnerFormField(context, model);
		}
		return null;
	}

	/**
	 * 生成一个带有标签（文本行）和 EditText 输入框的组合组态控件
	 * 
	 * @param context
	 */
	public static LinearLayout generateLabelAndEditTextFormField(final Context context, QueryPaymentBillParamModel model, String billKey) {
		// Inflating with a null root drops the layout's own root layout attributes, so the
		// full-width, wrap-height params are set by hand on the next lines.
		LinearLayout lr = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.append_payment_label_and_edit_text, null, false);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lr.setLayoutParams(lParams);

		setLabelAttrs(lr, model);

		// The cast to ClearableEditText requires et_content in the layout to be that class, or a
		// ClassCastException is thrown here.
		final EditText etContent = (ClearableEditText) lr.findViewById(R.id.et_content);

		etContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isEnterKey = false;
				// The key action is not checked, so the keyboard is hidden on both the down and
				// the up event; returning true consumes Enter so it never reaches the field's
				// text.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					CebTools.hideSoftInput(context, etContent);
					isEnterKey = true;
				}
				return isEnterKey;
			}
		});

		// The field is cleared first, so only a show level of 1 leaves text in it, namely the
		// given billKey.
		etContent.setText("");
		if (model.getShowLevel() == 1) {
			etContent.setText(billKey);
		} else if (model.getFiledNum() != 1) {
			model.getFiledNum().intValue();
		}
		String viewTag = getFieldViewTagByFieldNum(model.getFiledNum(), model.getPriorLevel());

		etContent.setTag(viewTag);

		// Input attributes are applied after the text is set; a keyboard type other than 1, 2 or 4
		// and a null hint leave the layout's defaults in place.
		setEditTextAttrs(etContent, model);

		return lr;
	}

	public static LinearLayout generateLabelAndSpinnerFormField(Context context, QueryPaymentBillParamModel model) {
		LinearLayout lr = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.append_payment_label_and_spinner, null, false);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lr.setLayoutParams(lParams);
		setLabelAttrs(lr, model);

		TextView tv = (TextView) lr.findViewById(R.id.tv_content);
		// The options list is stored under its own keyed tag, which is a separate slot from the
		// plain tag set below, so neither overwrites the other.
		setSpinnerAttrs(context, tv, model);
		String viewTag = getFieldViewTagByFieldNum(model.getFiledNum(), model.getPriorLevel());
		tv.setTag(viewTag);// 这个 tag 用于标识字段，在上传的时候

		return lr;
	}

	public static void setLabelAttrs(LinearLayout lr, QueryPaymentBillParamModel model) {
		TextView tvLabel = (TextView) lr.findViewById(R.id.defined_text_label);

		// 追加区域标签的名称
		String textString = CebTools.getSubString(model.getName() + "：", 6);
		tvLabel.setText(textString);
	}

	public static void setEditTextAttrs(EditText etContent, QueryPaymentBillParamModel model) {
		String hint = model.getDescription();
		// keyboardType is unboxed in each comparison, so a null value throws NullPointerException.
		Integer keyboardType = model.getKeyboardType();
		// 设置输入框输入类型
		if (keyboardType == 1) {// 数字
			etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (keyboardType == 2) {
			etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		} else if (keyboardType == 4) {// 密码
			etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// 设置输入框提示信息
		if (hint != null) {
			etContent.setHint(hint);
		}
	}

	public static void setSpinnerAttrs(Context context, final TextView tv, QueryPaymentBillParamModel model) {
		String listBoxOptions = model.getListBoxOptions();
		List<Map<String, String>> options = parseListBoxOptions2List(listBoxOptions);

		tv.setTag(R.string.spinner_options_view_tag, options);// 将下拉框选项信息，存入对应的 TextView 控件

		// 设置默认值
		setSpinnerLikeValueWithIndex(tv, 0);

		/**
		 * 将 options 转换成 String[] 用于显示给用户看
		 */
		final String[] items = new String[options.size()];
		for (int i = 0; i < options.size(); i++) {
			items[i] = options.get(i).get("value");
		}

		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and opened at the index found for the value
				// currently shown.
				final WheelCebDialog wheelCebDialog = new WheelCebDialog(v.getContext());

				int selectedIndex = wheelCebDialog.getSelectedIndex(getSpinnerValue(tv), items);
				wheelCebDialog.setWheelAdapter(new ArrayWheelAdapter(v.getContext(), items, Gravity.CENTER, selectedIndex));
				wheelCebDialog.setCurrentItem(selectedIndex);

				wheelCebDialog.setRightButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int currentItem = wheelCebDialog.getCurrentItem();
						setSpinnerLikeValueWithIndex(tv, currentItem);
						wheelCebDialog.cancel();
					}
				});
				wheelCebDialog.show();
			}
		});

	}

	/**
	 * 获取 Spiner 类的选择项的key值
	 * 
	 * @param tvContent
	 */
	public static String getSpinnerKey(TextView tvContent) {
		Object tag = tvContent.getTag(R.string.spinner_selected_key);
		// If the tag was never set, the concatenation returns the string "null" rather than a null
		// reference; the same holds in getSpinnerValue.
		return "" + tag;
	}

	public static String getSpinnerValue(TextView textView) {
		Object tag = textView.getTag(R.string.spinner_selected_value);
		return "" + tag;
	}

	/**
	 * 将表单项的下拉框的选择列表，转换为list对象
	 * 
	 * @param listBoxOptions
	 *            格式大约是：三年级=A|小学/三小=8|四年级=16|六年级=32
	 */
	public static List<Map<String, String>> parseListBoxOptions2List(String listBoxOptions) {
		List<Map<String, String>> options = new ArrayList<Map<String, String>>();
		// The pipe is escaped because split takes a regex; for example "Grade3=A|Grade4=16" gives
		// {key=A, value=Grade3} and {key=16, value=Grade4}.
		String[] optionKVStrs = listBoxOptions.split("\\|");
		for (String optionKVStr : optionKVStrs) {
			// A segment without '=' makes arr[1] throw ArrayIndexOutOfBoundsException, and an
			// empty input string ends up here as such a segment; text after a second '=' is
			// ignored.
			String[] arr = optionKVStr.split("\\=");
			Map<String, String> option = new HashMap<String, String>();
			option.put("key", arr[1]);
			option.put("value", arr[0]);
			options.add(option);
		}
		return options;
	}

	public static String getFieldViewTagByFieldNum(Integer filedNum, Integer priorLevel) {
		if (filedNum == null) {
			throw new RuntimeException("filedNum 不能为null");
		}
		// A priorLevel of 1 gives "billKey" whatever the number, while number 3 with level 2 gives
		// "filed3"; a null priorLevel throws NullPointerException on unboxing.
		if (priorLevel == 1) {
			return "billKey";
		}
		return "filed" + filedNum;

	}

	public static void setSpinnerLikeValueWithIndex(TextView textView, int currentItem) {
		@SuppressWarnings("unchecked")
		List<Map<String, String>> options = (List<Map<String, String>>) textView.getTag(R.string.spinner_options_view_tag);
		// A view that has no options tag is left unchanged; an index outside the list throws
		// IndexOutOfBoundsException.
		if (options != null) {

			Map<String, String> currOption = options.get(currentItem);

			String valueString = currOption.get("value");
			String keyString = currOption.get("key");

			// The key tag, the value tag and the visible text are updated together, so the getters
			// always match what the user sees.
			textView.setTag(R.string.spinner_selected_key, keyString);
			textView.setTag(R.string.spinner_selected_value, valueString);
			textView.setText(valueString);
		}
	}

}
