/*
 * Static helpers for an Android payment client: building GET URLs, masking phone numbers,
 * formatting dates, converting between yuan and cents, mapping category and operator codes to
 * display names, signing request fields, and small UI, network and system queries. Almost every
 * method is independent and stateless. The only shared mutable state is the click timestamp read
 * and written by isFastDoubleClick. The four MAC methods share one scheme: a map of request fields
 * is serialized by PaymentBillMacUtil.toStringValues in "asc" order, then a fixed suffix is
 * appended, and the result is hashed and upper-cased.
 */
package com.soltaVia.cebUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.CreatePaymentBillParamsModel;
import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.pellevel.PellevelTools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CebTools {
	//拼接GET参数
	public static String addGetParam(String urlStr, String[]paramNames, String[]paramValues) {
		// Empty arrays pass this check but then fail at paramNames[0] with an index exception, so
		// at least one name/value pair is required.
		if (urlStr==null||paramNames==null||paramValues==null||(paramNames.length!=paramValues.length)) {
			throw new RuntimeException("在往url后追加Get参数的时候出现错误:urlStr="+urlStr+",paramNames="+paramNames+",paramValues="+paramValues);
		}
		StringBuilder sb=new StringBuilder(urlStr);
		if (urlStr.endsWith("?")||urlStr.contains("?")) {
			sb.append("&");
			sb.append(paramNames[0]).append("=").append(paramValues[0]);
		} else {
			sb.append("?");
			sb.append(paramNames[0]).append("=").append(paramValues[0]);
		}
		for (int i = 1; i < paramNames.length; i++) {
			sb.append("&").append(paramNames[i]).append("=").append(paramValues[i]);
		}
		return sb.toString();
	}
	
	@SuppressWarnings("deprecation")
	public static Bitmap readBitMap(Context context, int resId){  
        BitmapFactory.Options opt = new BitmapFactory.Options();  
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;   
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        // The stream is closed in the finally block whether or not decoding succeeds, and a close
        // failure is ignored.
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);  
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
	//获取输入框的文字的去掉左右空白串的字符串
	public static String getPureStringFromEditText(EditText editText) {
		return editText.getText().toString().trim();
	}
	//转化典型的手机号为安全的手机号
	public static String getSecurityPhoneNum(String phoneNum) {
		if (phoneNum!=null) {
			// Only 11-character input is masked, by keeping the first three and last four
			// characters: "13812345678" becomes "138****5678". A null input is returned as null.
			if (phoneNum.length()!=11) {
				throw new RuntimeException("not a valid mobile phone num.");
			}
			StringBuilder sb=new StringBuilder();
			sb.append(phoneNum.subSequence(0, 3));
			sb.append("****");
			sb.append(phoneNum.substring(7));
			phoneNum=sb.toString();
		}
		return phoneNum;
	}
	//将日期解析成日期字符串
	public synchronized static String parseDate2String(Date date) {
		if (date==null) {
			throw new RuntimeException("要转化的日期为null");
		}
		String datePattern="yyyy-MM-dd HH:mm:ss";
		// A new SimpleDateFormat is created on each call, using the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		return formatter.format(date);
	}
	//将日期转化成日期字符串
		public synchronized static String parseDate2DateString(Date date) {
			if (date==null) {
				throw new RuntimeException("要转化的日期为null");
			}
			String datePattern="yyyy-MM-dd";
			SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
			return formatter.format(date);
		}
	//将date 按"yyyy.MM.dd"转成字符串
	public synchronized static String parseDateToString(Date date) {
		if (date==null) {
			throw new RuntimeException("要转化的日期为null");
		}
		String datePattern="yyyy.MM.dd";
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		return formatter.format(date);
	}
	//取得逻辑上用户实际要使用商家的话费券的金额
	public static int getLogicalCouponAmount(String couponTotalAmountCents, String payAmountCents) {
		int result=0;
		try {
			// The result is the smaller of the two cent amounts: ("500","300") gives 300. If
			// either string is not an integer, the error is logged and 0 is returned.
			int cAmount=Integer.parseInt(couponTotalAmountCents);
			int pAmount=Integer.parseInt(payAmountCents);
			if (cAmount<pAmount) {
				result=cAmount;
			} else {
				result=pAmount;
			}
		} catch (NumberFormatException e) {
			PellevelTools.writeLog(e);
		}
		return result;
	}
	//将分 转成元
	public static double cent2Yuan(int cents) {
		return cent2Yuan(cents+"");
	}
	//将元转为分
	public static long yuan2Cent(String yuanStr) {
		long result=0l;
		// Null, empty or "." input gives 0. Any other non-numeric text makes the BigDecimal
		// constructor throw.
		if (yuanStr==null||yuanStr.length()==0||yuanStr.equals("")||yuanStr.equals(".")) {
			return result;
		}
		BigDecimal b=new BigDecimal(yuanStr);
		b=b.multiply(new BigDecimal(100));
		// longValue drops any fraction of a cent: "12.345" becomes 1234.5, which yields 1234.
		return b.longValue();
	}
	//将分转为元
	public static double cent2Yuan(String centStr) {
		BigDecimal bigDecimal=new BigDecimal(centStr);
		// Dividing by 100 always terminates exactly, so no rounding mode is needed: "1234" gives
		// 12.34.
		bigDecimal=bigDecimal.divide(new BigDecimal(100));
		return bigDecimal.doubleValue();
	}
	
	//格式化为长整形的金额。。。。
	public static String centFormatToYuan(long cent) {
		String result="0.00";
		// Zero and negative amounts both give "0.00". Positive amounts shift two places: 5 gives
		// "0.05" and 1234 gives "12.34".
		if (cent>0) {
			result=new BigDecimal(String.valueOf(cent)).movePointLeft(2).toString();
		}
		return result;
	}
	
	public static String yuanFormat(String cent) {
		// Unlike centFormatToYuan, this has no clamp: "-50" gives "-0.50", and null or non-numeric
		// text throws.
		return new BigDecimal(cent).movePointLeft(2).toString();
	}
	
	public static Integer centFormat(String yuan){
		Integer result=0;
		
		if (yuan!=null&&!yuan.equals("")) {
			// The "#.00" pattern fixes two decimals before the shift: "0.5" formats as ".50",
			// which becomes 50. The result is narrowed to Integer, which throws once the cent
			// value exceeds the int range.
			DecimalFormat df=new DecimalFormat("#.00");
			result=Integer.valueOf(new BigDecimal(df.format(Double.valueOf(yuan))).movePointRight(2).toString());
		}
		return result;
		
		
	}
	//获取缴费类型的名称
	public static String getCategoryNameByCategoryType(int categoryType) {
		String categoryName="";
		// Only codes 1 to 8 are mapped; any other code throws.
		switch (categoryType) {
		case 1:
			categoryName="电费";
		break;
		case 2:
			categoryName="水费";
		break;
		case 3:
			categoryName="燃气费";
		break;
		case 4:
			categoryName="手机充值";
		break;
		case 5:
			categoryName="有线电视";
		break;
		case 6:
			categoryName="通讯费";
		break;
		case 7:
			categoryName="加油卡";
		break;
		case 8:
			categoryName="其他";
		break;
		default:
			throw new RuntimeException();
		}
		return categoryName;
	}
	
	//通过运营商id获取运营商名字
	public static String getOperatorNameByOperatorId(Integer operatorId) {
		// Null and any id other than 0, 1 or 2 give "未知".
		String operatorName="未知";
		if (operatorId!=null) {
			if (operatorId.intValue()==0) {
				operatorName="中国移动";
			}else if (operatorId.intValue()==1) {
				operatorName="中国联通";
			}else if (operatorId.intValue()==2) {
				operatorName="中国电信";
			}
		}
		return operatorName;
	}
	
	//获取常规消费的MAC
	public static String getMac(String companyId, String billKey,String contractNo, String customerName,String payAmount,String couponAmount) {
		StringBuilder sb = new StringBuilder();
		//companyId| billKey | contractNo | customerName | payAmount | couponAmount

		Map<String, String> params = new HashMap<String, String>();
		// HashMap order does not matter here, because ordering of the fields is left to
		// toStringValues with "asc".
		params.put("companyId", companyId);
		params.put("billKey", billKey);
		params.put("contractNo", contractNo);
		params.put("customerName", customerName);
		params.put("payAmount", payAmount);
		params.put("couponAmount", couponAmount);

		String paramsStr = PaymentBillMacUtil.toStringValues(params,"asc");

		// The fields are separated from the fixed suffix by '|' before hashing. A server must
		// build the same string to match the upper-cased digest.
		sb.append(paramsStr).append('|').append("1234567890");

		String str = sb.toString();

		String upperMd5Str=Md5.getMd5(str).toUpperCase();
		return upperMd5Str;
	}
	///获取手机充值的MAC
	public static String getMobileRechargeMac(String companyId, String billKey, String payAmount,String couponAmount) {
		StringBuilder sb = new StringBuilder();
		//companyId| billKey | payAmount | couponAmount

				Map<String, String> params = new HashMap<String, String>();
				params.put("companyId", companyId);
				params.put("billKey", billKey);
				params.put("payAmount", payAmount);
				params.put("couponAmount", couponAmount);

				String paramsStr = PaymentBillMacUtil.toStringValues(params,"asc");

				sb.append(paramsStr).append('|').append("1234567890");

				String str = sb.toString();

				String upperMd5Str=Md5.getMd5(str).toUpperCase();
				return upperMd5Str;
	}
	
	//获取充值卡支付的MAC
	public static String getRechargeCardMac(String billKey,
			String amount) {
		StringBuilder sb = new StringBuilder();
				//amount| billKey

				Map<String, String> params = new HashMap<String, String>();
				// The two-argument overload signs amount and billKey. The one-argument overload
				// below signs only orderNo.
				params.put("amount", amount);
				params.put("billKey", billKey);

				String paramsStr = PaymentBillMacUtil.toStringValues(params,"asc");

				sb.append(paramsStr).append('|').append("1234567890");

				String str = sb.toString();

				String upperMd5Str=Md5.getMd5(str).toUpperCase();
				return upperMd5Str;
	}
	
	//获取充值卡支付（二步）的MAC
	public static String getRechargeCardMac(String orderNo) {
		StringBuilder sb = new StringBuilder();
				//orderNo

				Map<String, String> params = new HashMap<String, String>();
				params.put("orderNo", orderNo);

				String paramsStr = PaymentBillMacUtil.toStringValues(params,"asc");

				sb.append(paramsStr).append('|').append("1234567890");

				String str = sb.toString();

				String upperMd5Str=Md5.getMd5(str).toUpperCase();
				return upperMd5Str;
	}
	///根据CreatePaymentBillParamsModel设置EditText的一些预置属性
	public static void initPaymentEditTextByCreatePaymentBillParamsModel(EditText et,CreatePaymentBillParamsModel model) {
		int rangeLimit=model.getRangLimit();
		// A rangLimit of 0 disables the field. Other values leave its enabled state untouched, so
		// a field disabled earlier stays disabled.
		if (rangeLimit==0) {
			et.setEnabled(false);
		}
	}
	//将key1=value1&key2=value2这样的字符串解析成Map
	public static Map<String, String>parseUrlParams2Map(String urlParams) {
		Map<String, String>result=new HashMap<String, String>();
		try {
			// A null input is caught by the outer handler and gives an empty map.
			String[] keyValueStrs=urlParams.split("&");
			String[] strs=null;
			for (String s:keyValueStrs) {
				try {
					// Pairs without a value, such as "b=" or "c", make strs[1] throw; the error is
					// logged and the pair is skipped. For "a=1=2" only "1" is kept. A repeated key
					// keeps its last value.
					strs=s.split("=");
					result.put(strs[0], strs[1]);
				} catch (Exception e) {
					PellevelTools.writeLog(e);
				}
			}
		} catch (Exception e) {
			PellevelTools.writeLog(e);
		}
		return result;
	}
	//获取日期的常用格式字符串：
	public static String getCommonDateStr(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}
	
	/**
	   * 获取指定对象的私有属性值
	   * 该方法会忽略private，protected，public三种修饰符的区别
	   * 
	   * @param target
	   *            要获取的目标对象
	   * @param fieldName
	   *            要获取的目标对象的某属性名称
	   * @return 指定对象的私有属性值
	   */
	public static Object getFieldValue(Object target, String fieldName) {
		Object value = null;
		try {
			Class clazz = target.getClass();
			// getDeclaredField searches only the runtime class, not its superclasses. A missing
			// field is logged, and null is returned.
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			value = field.get(target);
			field.setAccessible(false);
		} catch (Exception e) {
			PellevelTools.writeLog(e);
		}
		return value;
	}
	
	//获取第一个非回环地址的IP
	public static String getHostIp() {
		// The first non-loopback address found is returned, which may be IPv4 or IPv6 depending on
		// enumeration order. Null is returned if none is found or if lookup throws.
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> ipAddr = intf.getInetAddresses();
				while (ipAddr.hasMoreElements()) {
					InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 从文本控件获取文字，如果为 null 则返回空字符串
	 */
	public static String getStringFromText(TextView textView) {
		return (textView == null ? "" : textView.getText().toString().trim());
	}
	
	/**
	 * 从文本控件获取文字并去掉最后一个字符，如果为 null 或文字为空 则返回空字符串
	 */
	public static String getStringFromEditText(EditText editText) {
		// The last character is always dropped: "abc" gives "ab". An empty field gives "".
		return (editText == null || editText.length() == 0 ? "" : editText.getText().toString().substring(0, editText.getText().toString().length()-1));
	}
	
	/**
	 * 根据手机屏幕密度将 dp 转成 px */
	public static int dipTopx(Context context,float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    // Adding 0.5 before the int cast rounds positive results to nearest: 10dp at density 2.0
	    // gives 20.5, which becomes 20.
	    return (int) (dpValue * scale + 0.5f);  
	}
	
	/**
	 * 如果为 null 则返回空字符串
	 */
	public static String null2String(String str) {
		return str == null ? "" : str;
	}
	
	//获取当月的天数
	public static int getActualDaysOfMonth(int year, int mon) {
		// The calendar month is zero-based, so day 1 of index mon minus one day lands on the last
		// day of the month before it. For example, (2024, 2) steps back from March 1 to February
		// 29 and returns 29. A 1-based month number therefore yields that month's length.
		GregorianCalendar date = new GregorianCalendar(year, mon, 1);
		// month 从0开始，真是醉了==
		date.add(Calendar.DATE, -1);
		return date.get(Calendar.DATE);
	}
	
	//隐藏键盘
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The keyboard is hidden using the view's window token. Only EditText views also lose
		// focus.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		if (view instanceof EditText) {
			view.clearFocus();
		}
	}
	
	//String类型的字符串转成Long类型的数字
	public static Long nullFormatToNumber(String str) {
		long result=0;
		// Null or empty text gives 0. Other non-numeric text makes Long.valueOf throw.
		if (str==null||"".equals(str)) {
			return result;
		}
		
		return Long.valueOf(str);
	}
	
	/** 
	 * @description 防止快速点击 
	 */  
	 private static long lastClickTime;  
	 /**
	  * The click timestamp is static and shared by every caller, and both branches overwrite it.
	  * The first call compares against 0, so it returns false. Taps at t and t+300 return false
	  * and then true. A tap at t+900 returns false, because it is 600 ms after the previous one.
	  */
	 public static boolean isFastDoubleClick() {  
	         long time = System.currentTimeMillis();    
	         long timeD = time - lastClickTime;  
	         Log.e("点击时间差：",String.valueOf(timeD));
	         if ( 0 < timeD && timeD < 500) {     
	             lastClickTime = time;  
	             return true;    
	         }    
	         lastClickTime = time;  
	         return false;    
	 }
	 
	 //判断是否显示获取一次机会
	 public static boolean isShowObtainOneChance(String activityType,UserModel userModel) {
		 boolean isShow = false;//默认不显示获取机会 
		 if (activityType!=null&&userModel!=null) {
			 // Each activity type code is checked against one UserModel counter. Unknown codes, or
			 // null arguments, return false.
			 if (activityType.equals("11")) {
				if (userModel.getCardShareSinaCount()>0) {//已参与新浪微博分享，并且可以获取机会，则显示获取一次机会
					isShow = true;
				}
			 } else if (activityType.equals("12")) {
				if (userModel.getCardShareTencentCount()>0) {
					isShow = true;
				}
			 } else if (activityType.equals("13")) {
				if (userModel.getCardShareWeixinCount()>0) {
					isShow = true;
				}
			 } else if (activityType.equals("9")) {
				if (userModel.getCardAttenSinaCount()>0) {
					isShow = true;
				}
			 } else if (activityType.equals("10")) {
				if (userModel.getCardAttenTencentCount()>0) {
					isShow = true;
				}
			 }
		}
		 return isShow;
	 }
	 /**
	     * 截取过长的文本，以"..."结尾
	     * @param str 要截取的字符串
	     * @param position 要截取的位置  >1 <str.length 否则不进行截取
	     * @return
	     */
	   public static String getSubString(String str, int position) {
		   if (str == null || str.length() == 0) {
			   str = "";
		   } else if (position > 1 && str.length() > position) {
			   str = str.substring(0, position-1) + "...";
		   }
		   return str;
	   }
	   
	   //判断指定包名是否在最近任务的栈顶或栈底Activity中
	   public static boolean isActivityRunning(Context context, String packageName) {
	      	boolean isAppRunning = false;
	       	final ActivityManager activityManager = (ActivityManager) context
	        	    .getSystemService(Context.ACTIVITY_SERVICE);
	       	// Only the 50 most recent tasks are checked. A task matches if either its top or its
	       	// base activity belongs to the package.
	       	List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(50);
	    	for (ActivityManager.RunningTaskInfo info : list) {
	        	if (info.topActivity.getPackageName().equals(packageName) || info.baseActivity.getPackageName().equals(packageName)) {
	        		isAppRunning = true;
	        	    break;
	        	}
	    	}
	    	return isAppRunning;
	    }
	   
	   public static boolean isServiceRunning(Context context, String className) {    
	        boolean isRunning = false;    
	            ActivityManager activityManager = (ActivityManager)    context.getSystemService
	    	               (Context.ACTIVITY_SERVICE);    
	          // Up to 100 running services are checked. Each class name is logged and compared for
	          // exact equality with className.
	          List<ActivityManager.RunningServiceInfo> serviceList     = activityManager.getRunningServices(100);    
	          if (!(serviceList.size()>0)) {    
	               return isRunning;    
	          }    
	          for (int i=0; i<serviceList.size(); i++) {
	        	  Log.e("系统服务：",serviceList.get(i).service.getClassName());
	              if (serviceList.get(i).service.getClassName().equals(className) == true) {    
	                             isRunning = true;    
	                             break;    
	               }    
	          }    
	           return isRunning;    
    }    
	   
	   
}
