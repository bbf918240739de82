/*
 * Shows the outcome of a payment from the response code passed in the arguments, choosing a title,
 * an icon and a help text. Codes 3001 and 3005 are failures, 3007 and 3008 are booking success and
 * failure, and any other code is treated as still processing. An optional UserModel argument
 * supplies a server message used by some of these cases. The left title button opens the home tab
 * activity.
 */
package com.soltaVia.cebActivity.payment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;

/**
 * 缴费结果
 *
 */
public class PaymentResultFragment extends CebBaseFragment {
	
	/**
	 * Read through CebTools.null2String before being compared with equals.
	 */
	private String respCode;
	private TextView tipsTitle;
	private TextView tipsContent;

	private UserModel userModel;
	
	@Override
	protected void initWidgetReference(View v) {
		tipsTitle = (TextView) v.findViewById(R.id.tv_tips_title);
		tipsContent = (TextView) v.findViewById(R.id.tv_tips_content);
	};

	/**
	 * 初始化数据
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=super.onCreateView(inflater, container, savedInstanceState);
		
		Bundle args = getArguments();
		respCode = CebTools.null2String(args.getString("RESP_CODE_TAG"));
		// Stored under UserModel's simple class name; this may be null.
		userModel = (UserModel) args.getSerializable(UserModel.class.getSimpleName());
		
		// The question mark stays only for the processing case, because every other branch
		// replaces it.
		int titleIconID = R.drawable.icon_question_mark;
		if (respCode.equals("3001")) {//3001表示扣款不成功

			titleIconID = R.drawable.icon_cry_face;
			
			tipsTitle.setText("支付失败了！");
			tipsContent.setText("1.扣款不成功，请核对您的银行卡信息后再来缴费。\r\n"
					+ "2.银行卡问题请直接与该卡的所属银行联系。\r\n"
					+ "3.如有其它问题，请您咨询琳琳客服010-12345678。");
		} else if (respCode.equals("3005")) {
			
			titleIconID = R.drawable.icon_cry_face;
			
			tipsTitle.setText("缴费失败了！");
			// Without a UserModel, the content is set to null text.
			tipsContent.setText(userModel == null ? null : userModel.getWarmMessage());
		} else if (respCode.equals("3007")) {//3007预约成功

				titleIconID = R.drawable.icon_clock;
				
				tipsTitle.setText("您已经成功完成缴费预约！");
				//有预约话语的时候，预约语句优先
				if(userModel!=null && userModel.getWarmMessage()!=null)
					tipsContent.setText(userModel.getWarmMessage());
				else
					tipsContent.setText("1.系统将在公共事业单位的营业时间内自动为您完成缴费。\n"
							+ "2.缴费结果会以推送方式送达,您也可以在“缴费记录”中查看。\n"
							+ "3.如有其它问题,请您咨询琳琳客服010-12345678。");
			} else if (respCode.equals("3008")) {//3008预约失败

				titleIconID = R.drawable.icon_time;
				
				tipsTitle.setText("预约缴费失败！");
				tipsContent.setText("1.钱已扣,预计3—15个工作日能够到达您的付款账户。具体时间由付款账户所在银行决定,请您耐心等待。\n"
						+ "2.如果您使用了代金券,将即时返还给您,请到“我的代金券”中查询。\n"
						+ "3.如有其它问题,请您咨询琳琳客服010-12345678。");
			}

		else {//其他情况表示正在处理中

				tipsTitle.setText("该笔缴费正在处理中！");
				if(userModel==null){
					tipsContent.setText("1、钱已扣，请您稍后到“缴费记录”中查看最终结果。\r\n"
							+ "2、如果最终失败了，您使用的代金券将即时返还，但支付的钱款预计将在3—15个工作日到达付款账户。具体时间由付款账户所在银行决定，请耐心等待。\r\n"
							+ "3、如有其它问题，请您咨询琳琳客服010-12345678.");
				}else{
					// When a UserModel is present, its message is used even if it is null, unlike
					// the 3007 case, which also checks the message.
					tipsContent.setText(userModel.getWarmMessage());
				}
			}
			
		
		Drawable titleDrawable = getResources().getDrawable(titleIconID);
		// The icon chosen above is placed on the left of the title text.
		tipsTitle.setCompoundDrawablesWithIntrinsicBounds(titleDrawable, null, null, null);
		
		return v;
	}

	/**
	 * 绘制标题栏
	 */
	@Override
	protected void initTitleBar() {
		showTitlebar();

		getTitleBar().setTitle(R.string.title_label_jfjg);
		// The left button opens the home tab activity instead of returning to the previous
		// fragment.
		getTitleBar().setLeftButtonHomeLook(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(CebHomeTabActivity.getGoToCebHomeTabActivityIntent(baseFragmentActivity));
			}
		});
	}
}
