/*
 * Handles the first step of a mobile or card top-up: the user enters or picks a phone number, and
 * the server is asked for that number's payment items. The saved default number is pre-filled, and
 * a one-time guide screen opens on the first visit. The next-step button checks the number and
 * sends a GET query, choosing the endpoint by isFromRechargeableCard. The reply arrives in doInUI
 * and opens a card payment page or PhoneRechargeFragment with the parsed model. Picking a contact
 * goes through the contacts picker and onActivityResult, which reads that contact's numbers and
 * fills the field.
 */
package com.soltaVia.cebActivity.mobilephone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdetec.lifepayment.client.jsonmodels.MobileRechargeModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.StudyActivity;
import com.soltaVia.cebActivity.coupon.ShakeActivity;
import com.soltaVia.cebActivity.coupon.rechargecard.FillPaymentInfoFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebDialog.WheelCebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebFormValidator;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.ClearableEditText;
import com.pellevel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 标题￼：输入将要充值的手机号码<br>
 * <p>
 * 这个类￼￼：InputPhoneNumFragment<br>
 * 
 */
public class InputPhoneNumFragment extends CebBaseFragment {
	/**
	 * Request code for the contacts picker; onActivityResult acts only on this code with
	 * RESULT_OK.
	 */
	private final int REQUEST_CODE_CONTACT = 1;
	/**
	 * Tag for the payment-item query; doInUI acts only on results carrying this asyncTag.
	 */
	private static final int LOAD_CODE_QUERY_MOBILE_RECHARGE_PAYMENT_ITEMS = 1;

	private EditText phoneNumEditText;

	/**
	 * Switches endpoint, title, back behaviour, description panel and next page between card mode
	 * and phone top-up mode.
	 */
	private boolean isFromRechargeableCard;
	private LinearLayout llt_des;

	@Override
	protected void initWidgetReference(View v) {
		ImageView selectPhoneNumberFromContacts = (ImageView) v
				.findViewById(R.id.ipn_iv_contacts);
		selectPhoneNumberFromContacts.setOnClickListener(this);

		phoneNumEditText = (ClearableEditText) v.findViewById(R.id.phone_recharge_number);
		// 判断是否是首次进入该界面
		firstEnterThisFragment();
		Button nextStep = (Button) v.findViewById(R.id.phone_recharge_next_step);
		nextStep.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// phoneNumEditText is assigned only in initWidgetReference, so the lines below rely on the
		// super call having bound the widgets.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// 获取常用手机号
		String phoneNumber = sp.getString("PREF_TAG_MOBILE", null);
		phoneNumEditText.setText(phoneNumber);
		phoneNumEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard; returning false lets the key event carry on to
				// the field's normal handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					CebTools.hideSoftInput(getActivity(), phoneNumEditText);
				}
				return false;
			}
		});

		llt_des = (LinearLayout) v.findViewById(R.id.llt_des);
		// The description panel shows only in card mode.
		if (isFromRechargeableCard) {
			llt_des.setVisibility(View.VISIBLE);
		} else {
			llt_des.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ipn_iv_contacts:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			// The picked contact's URI comes back to onActivityResult, whose last path segment is
			// used as the contact id.
			startActivityForResult(intent, REQUEST_CODE_CONTACT);
			break;
		case R.id.phone_recharge_next_step:
			// 查询手机号码的缴费项
			if (TextUtils.isEmpty(CebTools.getStringFromText(phoneNumEditText))) {
				new CebDialog(baseFragmentActivity, "手机号输错了", "亲，请核对后重新输入！")
						.show();
			} else if (CebFormValidator.isEditTextValidPhoneNum(phoneNumEditText)) {
				String sessionId = UserHelper.getSessionId(sp);
				String mobile = CebTools.getPureStringFromEditText(phoneNumEditText);
				// sessionId and mobile are added as GET parameters in this order by position.
				String[] paramNames = { "sessionId", "mobile" };
				String[] paramValues = { sessionId, mobile };
				// 判断是充值卡还是手机充值，调用不同的接口地址
				String path = null;
				if (isFromRechargeableCard) {
					// 充值卡
					path = CebTools
							.addGetParam(
									"https://api.example/LifePayment/cards/queryRechargeAmount.json",
									paramNames, paramValues);
				} else {
					// 手机充值
					path = CebTools
							.addGetParam(
									"https://api.example/LifePayment/recharge/queryMobileRechargePaymentItems.json",
									paramNames, paramValues);
				}
				Bundle data = getBundle(path,
						LOAD_CODE_QUERY_MOBILE_RECHARGE_PAYMENT_ITEMS);
				// Only one query is in flight per tap; its result is handled in doInUI under the
				// same load code.
				pellevelLoad.load(baseFragmentActivity, data);
			} else {
				new CebDialog(baseFragmentActivity, "手机号输错了", "亲，请核对后重新输入！")
						.show();
			}
			break;
		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;
		}
	}

	@Override
	public void doInUI(Bundle data) {
		int asyncTag = data.getInt("asyncTag");
		MobileRechargeModel mobileRechargeModel;
		boolean isError;
		switch (asyncTag) {
		case LOAD_CODE_QUERY_MOBILE_RECHARGE_PAYMENT_ITEMS:
			// handleRequestErro reports whether the reply failed; only a good reply is parsed into
			// a MobileRechargeModel.
			isError = handleRequestErro(data, "mobileRechargeModel",
					TipType.DIALOG);
			if (!isError) {
				mobileRechargeModel = getBeanData(data,
						MobileRechargeModel.class);
				if (isFromRechargeableCard) {
					FillPaymentInfoFragment fillPaymentInfoFragment = new FillPaymentInfoFragment();
					Bundle bundle = new Bundle();
					// Card mode passes the model under "MOBILE_RECHARGE_MODEL"; the phone path
					// below uses PhoneRechargeFragment's own tag, which that fragment reads back
					// in onCreateView.
					bundle.putSerializable("MOBILE_RECHARGE_MODEL",
							mobileRechargeModel);
					fillPaymentInfoFragment.setArguments(bundle);
					baseFragmentActivity
							.addAnimFragmentToStack(fillPaymentInfoFragment);
				} else {
					Fragment fragment = new PhoneRechargeFragment();
					Bundle arguments = new Bundle();
					arguments.putSerializable(
							PhoneRechargeFragment.MOBILE_RECHARGE_MODEL_TAG,
							mobileRechargeModel);
					fragment.setArguments(arguments);
					baseFragmentActivity.addAnimFragmentToStack(fragment);
				}
			} else {
				AlertTools.showErrorMsg(baseFragmentActivity, data);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CONTACT
				&& resultCode == Activity.RESULT_OK) {
			if (data == null) {
				new CebDialog(baseFragmentActivity, null,
						"抱歉，您选择的联系人没有电话，请重新选择！").show();
			} else {
				Uri uri = data.getData();
				// The last segment of the picked contact URI is taken as the contact id for the
				// phone query.
				String contactId = uri.getLastPathSegment();
				List<String> phoneNums = getPhoneNumsByContactId(contactId);
				// Zero numbers show the no-phone dialog, one number fills the field directly, and
				// two or more open a wheel picker.
				if (phoneNums.size() == 0) {
					// 应该弹出框，要求选择有联系电话的联系人
					new CebDialog(baseFragmentActivity, null,
							"抱歉，您选择的联系人没有电话，请重新选择！").show();
				} else if (phoneNums.size() == 1) {// 只有一个电话
					phoneNumEditText.setText(phoneNums.get(0));
				} else {// 有多个电话
					final WheelCebDialog wheelCebDialog = new WheelCebDialog(
							baseFragmentActivity);
					wheelCebDialog.setWheelAdapter(new ArrayWheelAdapter(
							baseFragmentActivity, phoneNums.toArray(),
							Gravity.CENTER, 0));
					wheelCebDialog.setRightButtonOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The wheel's current index maps straight back into phoneNums, since
							// the adapter was built from the same list in the same order.
							phoneNumEditText.setText(phoneNums
									.get(wheelCebDialog.getCurrentItem()));
							wheelCebDialog.cancel();
						}
					});
					wheelCebDialog.show();
				}
			}
		}
	}

	/**
	 * Returns the non-empty numbers of every phone row for the contact, in cursor order;
	 * duplicates are kept and the cursor is closed before returning.
	 */
	private List<String> getPhoneNumsByContactId(String contactId) {
		Cursor phonecursor = this
				.getActivity()
				.getContentResolver()
				.query(
						Phone.CONTENT_URI,
						null,
						Phone.CONTACT_ID + "=?",
						new String[] { contactId },
						null);
		List<String> phoneNums = new ArrayList<String>();
		while (phonecursor.moveToNext()) {
			// 获取手机号，整理数据
			String phoneNum = phonecursor.getString(phonecursor
					.getColumnIndex(Phone.NUMBER));
			if (!TextUtils.isEmpty(phoneNum)) {
				phoneNums.add(phoneNum);
			}
		}
		phonecursor.close();
		return phoneNums;
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		if (isFromRechargeableCard) {
			getTitleBar().setTitle("我的充值卡");
			// In card mode the host is cast to ShakeActivity, and its own title bar is shown again
			// before popping back.
			getTitleBar().setLeftButtonBackLooks(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShakeActivity) getActivity()).getTitleBarView()
							.setVisibility(View.VISIBLE);
					baseFragmentActivity.popTopFragment();
				}
			});
		} else {
			getTitleBar().setTitle(R.string.title_label_sjcz);
			// Phone mode routes the back button to onClick, which pops this fragment on
			// title_bar_btn_left.
			getTitleBar().setLeftButtonBackLooks(this);
		}
	}

	/**
	 * 设置是否是从充值卡页面进入
	 * 
	 * @param isFromRechargeableCard
	 */
	public void setFromRechargeableCard(boolean isFromRechargeableCard) {
		// Read when the view and title bar are built, so set it before the fragment is shown.
		this.isFromRechargeableCard = isFromRechargeableCard;
	}

	/**
	 * 判断是否为首次进入本页面，首次进入时弹出引导页面
	 */
	private void firstEnterThisFragment() {
		// The flag defaults to true and is saved as false before the guide opens, so StudyActivity
		// appears only once for this preferences store.
		boolean isFirstEnter = sp.getBoolean("InputPhoneNumFragment", true);
		if (isFirstEnter) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("InputPhoneNumFragment", false);
			editor.commit();
			Intent studyIntent = new Intent(baseFragmentActivity,
					StudyActivity.class);
			studyIntent.putExtra("study_image", R.drawable.first_use_contacts);
			startActivity(studyIntent);
		}
	}
}
