/*
 * Shows a list of payment orders as swipeable detail pages, with previous and next buttons to step
 * between them. The fragment arguments supply the order list and the starting index. onCreateView
 * reads them, installs a PagerAdapter that inflates and fills one detail view per order on demand,
 * and then jumps to that index. The touch listener, the adapter and onClick all share the view
 * pager, both buttons and the order list, so these widgets must already be bound when onCreateView
 * calls setAdapter. The arrow buttons start hidden and appear only while the pager is being
 * touched and more than one order exists.
 */
package com.soltaVia.cebActivity.paymentrecord;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evdetec.lifepayment.client.jsonmodels.OrderModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.ModelHelper;

import java.util.List;

/**
 * 缴费记录详情界面
 */
public class PaymentRecordDetailsFragment extends CebBaseFragment {

	/**
	 * Argument key for the serializable List of OrderModel that the pager pages through; it must
	 * be present and non-null, because its size is read without a check.
	 */
	public static final String ORDER_MODEL_LIST_TAG = "ORDER_MODEL_LIST_TAG";
	/**
	 * Argument key for the page opened first; when it is absent, getInt yields 0 and the first
	 * order is shown.
	 */
	public static final String ORDER_INDEX_FROM_PREV_TAG = "ORDER_INDEX_FROM_PREV_TAG";
	
	private ViewPager vpItems;
	private ImageButton btnPrev, btnNext;
	private List<OrderModel> orderModelList;
	private int orderIndexFromPrev;
	
	
	@Override
	protected void initWidgetReference(View resultView) {
		  vpItems = (ViewPager) resultView.findViewById(R.id.vp_items);
		  //触摸时显示翻页按钮，4秒后再隐藏
		  vpItems.setOnTouchListener(new View.OnTouchListener() {
			// Each touch listener owns one handler and one runnable, so removeCallbacks below can
			// cancel the hide that the previous touch scheduled.
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				public void run() {
					setVisible(false);
				}
			};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 只有一条记录时不显示翻页按钮；每次触摸重新计时
				setVisible(orderModelList.size() > 1);
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 4 * 1000);
				// Returning false leaves the event unconsumed, so the ViewPager still receives it
				// and can swipe.
				return false;
			}
		});
		  btnPrev = (ImageButton) resultView.findViewById(R.id.btn_prev);
		  btnPrev.setOnClickListener(this);
		  btnNext = (ImageButton) resultView.findViewById(R.id.btn_next);
		  btnNext.setOnClickListener(this);
		  // The buttons stay hidden until the first touch on the pager.
		  setVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultView = super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		orderModelList = (List<OrderModel>)bundle.getSerializable(ORDER_MODEL_LIST_TAG);
		if (orderModelList.size() == 1)
			setVisible(false);
		orderIndexFromPrev = bundle.getInt(ORDER_INDEX_FROM_PREV_TAG);
		vpItems.setAdapter(new PagerAdapter() {
			
			// instantiateItem returns the page view itself as the page object, so an identity
			// comparison is enough to match a view to its page.
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is inflated for its position and added directly to vpItems;
				// destroyItem later removes that same view object.
				View view = layoutInflater.inflate(R.layout.payment_record_detail_item, container, false);
				OrderModel paymentOrder = orderModelList.get(position);
				//设置item内容
				TextView tvPaymentStatus = (TextView)view.findViewById(R.id.tv_payment_status);
				String paymentStatus = ModelHelper.getStatusStrByStatusCode(paymentOrder.getStatus(),paymentOrder.getOrderType());
				tvPaymentStatus.setText(paymentStatus);
				
                final LinearLayout paymentStatusCtl=(LinearLayout) view.findViewById(R.id.payment_record_status_control);
                TextView paymentStatusDesc= (TextView) view.findViewById(R.id.payment_record_status_desc);
                paymentStatusDesc.setText(paymentOrder.getFiled4());
                
				final ToggleButton lookStatusDetail=(ToggleButton) view.findViewById(R.id.look_handle_state_detail_arrow);
				// The expand arrow is shown only when the status text differs from the success
				// text. Checking the arrow reveals the status description block, and unchecking it
				// hides the block again.
				if(paymentStatus.equals("成功"))
					lookStatusDetail.setVisibility(View.GONE);
				else
					lookStatusDetail.setVisibility(View.VISIBLE);
                lookStatusDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						paymentStatusCtl.setVisibility(isChecked?View.VISIBLE:View.GONE);
					}
				});
				
				TextView tvPayDate = (TextView)view.findViewById(R.id.tv_pay_date);
				tvPayDate.setText(CebTools.getCommonDateStr(paymentOrder.getUpdatedAt()));
				
				TextView tvPaymentItemName = (TextView)view.findViewById(R.id.tv_payment_item_name);
				tvPaymentItemName.setText(paymentOrder.getPaymentItemName());
				
				String customerName = paymentOrder.getCustomerName(); 
				if (customerName == null) customerName = "";
				TextView tvCustomerName = (TextView)view.findViewById(R.id.tv_customer_name);
				tvCustomerName.setText(customerName);
				LinearLayout llCustomerName = (LinearLayout)view.findViewById(R.id.pament_record_detail_customer_name_control);
				// The customer-name row is hidden when the name is null or empty; null was
				// replaced by an empty string above, so length() is safe.
				llCustomerName.setVisibility(customerName.length() > 0 ? View.VISIBLE : View.GONE);
				
				//account date
		  		String beginDate, endDate;
		        beginDate = paymentOrder.getBeginDate();
		        endDate = paymentOrder.getEndDate();
		        LinearLayout llAccountDate = (LinearLayout)view.findViewById(R.id.pament_record_detail_account_date_control);
		        // The account-period row needs both dates to be non-null and non-empty. The text
		        // is still set below, so a hidden row may hold text such as null-null.
		        llAccountDate.setVisibility(beginDate != null && endDate != null && beginDate.length() > 0 && endDate.length() > 0 ? 
				        			View.VISIBLE : View.GONE);
		        TextView tvAccountDate = (TextView)view.findViewById(R.id.tv_account_date);
		  		tvAccountDate.setText(beginDate + "-" + endDate);	
				
				TextView tvBillKey = (TextView)view.findViewById(R.id.tv_bill_key);
				tvBillKey.setText(paymentOrder.getBillKey());
				
				TextView tvBillAmount = (TextView)view.findViewById(R.id.tv_bill_amount);
				int couponAmount = paymentOrder.getCouponAmount();
				int payAmount = paymentOrder.getPayAmount();
				// Amounts are in cents, and the billed total is the coupon amount plus the paid
				// amount. For example, couponAmount 500 and payAmount 1500 pass 2000 to
				// centFormatToYuan. The next line shows the coupon part alone.
				tvBillAmount.setText(CebTools.centFormatToYuan(couponAmount+payAmount)+"元");
			 	TextView tvCouponTotalAmount=(TextView) view.findViewById(R.id.payment_record_detail_use_vouchers);
				tvCouponTotalAmount.setText(CebTools.centFormatToYuan(paymentOrder.getCouponAmount())+"元");
		        
				//処理情報
				TextView tvOrderNo = (TextView)view.findViewById(R.id.tv_order_no);
				tvOrderNo.setText(paymentOrder.getOrderNo());
				
				String getInvoiceDescription=paymentOrder.getGetInvoiceDescription();
				if (getInvoiceDescription== null) getInvoiceDescription = "";
				
				TextView tvGetInvoiceDescription=(TextView) view.findViewById(R.id.payment_record_detail_get_Invoice);
				// A null or empty invoice description falls back to a fixed notice text.
				tvGetInvoiceDescription.setText(getInvoiceDescription.length() > 0?getInvoiceDescription: "暂不提供发票");
				
				TextView tvPayAmount = (TextView)view.findViewById(R.id.tv_pay_amount);
				tvPayAmount.setText(CebTools.centFormatToYuan(paymentOrder.getPayAmount())+"元");
				
				vpItems.addView(view);
				return view;
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				View view = (View)object;
				vpItems.removeView(view);
			}
			
			@Override
			public int getCount() {
				return orderModelList.size();
			}
		});
		// This runs after setAdapter, so the pager already has pages to select; ViewPager clamps
		// an index that is past the end.
		vpItems.setCurrentItem(orderIndexFromPrev);
		return resultView;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (R.id.title_bar_btn_left == viewId) {
			// The title bar's back button is routed here by setLeftButtonBackLooks(this), and this
			// branch removes the fragment.
			baseFragmentActivity.popTopFragment();
		} else if (R.id.btn_next == viewId) {
			// There is no bounds check here. ViewPager clamps the index, so next on the last page
			// and prev on the first page leave the page unchanged.
			vpItems.setCurrentItem(vpItems.getCurrentItem() + 1);
		} else if (R.id.btn_prev == viewId) {
			vpItems.setCurrentItem(vpItems.getCurrentItem() - 1);
		}
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle(R.string.title_label_jfjl);
		getTitleBar().setLeftButtonBackLooks(this);
	}
	
	/*
	* 设置前后方向按钮是否可见
	*/
	private void setVisible(boolean visible) {
		// The two arrows always change visibility together.
		int visibility = View.GONE;
		if (visible) visibility = View.VISIBLE;
		btnPrev.setVisibility(visibility);
		btnNext.setVisibility(visibility);
	}

}
