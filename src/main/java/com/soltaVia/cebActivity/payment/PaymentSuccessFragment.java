/*
 * Runs the shake-for-a-reward page shown after a payment or, when isFromRegister is set, after
 * registration. An accelerometer (or gravity) listener measures movement between samples. A strong
 * enough shake vibrates, stops listening and, through the handler, starts onShake's animation and
 * sound loop. Three seconds later a coupon request goes out with the session id. doInUI receives
 * the result, stores the coupon counts, shows ShakeResultDialog and plays a chime.
 * clearSoundAndAnimation, guarded by isStop, ends the loop on result, pause or destroy. onResume
 * listens again only while timer is still null, so a page that has been shaken does not listen
 * again.
 */
package com.soltaVia.cebActivity.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.shakeanimator.GoldDropView;
import com.soltaVia.cebDialog.ShakeResultDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PaymentSuccessFragment extends CebBaseFragment implements SensorEventListener,MediaPlayer.OnCompletionListener
{	
	
	private ShakeResultDialog shakeResultDialog;
	
	private GoldDropView dropGoldAnimation;
	
	/**震动感应器*/
	private SensorManager sensorManager;
	
    /**摇一摇标识**/
	private static final int SENSOR_SHAKE = 10;
	
	/**
	 * Request code passed to getBundle for the coupon call, so its response reaches doInUI.
	 */
	private static final int SHAKE_FOR_REWARD = 0x00;
	
	/**
	 * Previous sensor sample, used for the per-axis change in onSensorChanged; all three start at
	 * 0.
	 */
	private float lastX;

    private float lastY;

    private float lastZ;

    //上一次检测时间
    private long lastUpdateTime;

    //判断是否有重力感应
    private int gravity = -2;
    
    //判断是否有加速重力感应
    private int accelerometer = -2;

    /**
     * Fetched in onCreateView; onSensorChanged vibrates it for 500 ms on a shake.
     */
    private Vibrator vibrator;

    /**
     * Created in onShake and never reset to null, so a non-null value marks that the page has
     * already been shaken (see onResume).
     */
    private Timer timer;

    @Override
    protected void initWidgetReference(View v)
    {
    	girlYaoyao = (ImageView)v.findViewById(R.id.girl_yaoyao);
    	// Kept so onShake can tell whether the view holds an animation; onShake fetches the
    	// animation drawable again after switching the image.
    	animationManage = (AnimationDrawable)girlYaoyao.getDrawable();
    	girlYaoyao.setImageResource(R.drawable.girl_shaking);
    	dropGoldAnimation = (GoldDropView)v.findViewById(R.id.drop_gold_animation);
    	
    	// The register flow replaces the default success text; setFromRegister must be called
    	// before the view is built for this to take effect.
    	if(isFromRegister){
    		 TextView successResult = (TextView)v.findViewById(R.id.success_result);
    		 successResult.setText("恭喜您注册成功！");
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
    	View v = super.onCreateView(inflater, container, savedInstanceState);
    	// The listener is registered here, as the view is created, and again in onResume while no
    	// shake has happened.
    	sensorManager = (SensorManager)baseFragmentActivity.getSystemService(Context.SENSOR_SERVICE);
    	if(sensorManager != null){
    		registerShakeListener();
    	}
    	vibrator = (Vibrator)baseFragmentActivity.getSystemService(Context.VIBRATOR_SERVICE);
    	return v;
    }
    
    @Override
    protected void initTitleBar()
    {
    	showTitlebar();
    	if(isFromRegister){
    		getTitleBar().setTitle("注册结果");
    	}else{
    		getTitleBar().setTitle(R.string.title_label_jfjg);
    	}
    	// The home button always opens the home tab, but closes the hosting activity only on the
    	// register path.
    	getTitleBar().setLeftButtonHomeLook(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(CebHomeTabActivity.getGoToCebHomeTabActivityIntent(baseFragmentActivity));
				if(isFromRegister){
					getActivity().finish();
				}
			}
		});
		
    }
	
    /**标记是注册结果页**/
    public boolean isFromRegister;
    
    /**标记是注册结果页**/
    public void setFromRegister(boolean isFromRegister) {
		this.isFromRegister = isFromRegister;
	}
	
	@Override
    public void onSensorChanged(SensorEvent event) {
        // Samples closer than 70 ms to the previous accepted one are dropped, so deltas are
        // measured over at least 70 ms. The first event sees lastUpdateTime 0, so its huge
        // interval keeps speed near 0 even though the deltas are the full readings.
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < 70)
            return;
        lastUpdateTime = currentUpdateTime;
        // 传感器信息改变时执行该方法
        float x = event.values[0]; // x轴方向的重力加速度，向右为正
        float y = event.values[1]; // y轴方向的重力加速度，向前为正
        float z = event.values[2]; // z轴方向的重力加速度，向上为正
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // 设置重力感应阈值2500
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        
         if (speed >= 2500) {
        	vibrator.vibrate(500);
        	// Unregistering at once keeps one shake from firing several times; the work moves to
        	// onShake through the handler.
        	sensorManager.unregisterListener(this);
            handler.sendEmptyMessage(SENSOR_SHAKE);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    
    private ImageView girlYaoyao;

	private AnimationDrawable animationManage;
    
    /**
     * 摇一摇后的UI操作,和交互获取奖励
     */
    public void onShake(){
		
    	if(sensorManager != null){
    		//停止感应
    		sensorManager.unregisterListener(this);
    	}
    	
    	// The animation, gold drop and sound start only if the view's drawable was an
    	// AnimationDrawable; the reward timer runs either way.
    	if(animationManage != null) {
    		 //设置张全动画效果
    		girlYaoyao.setImageResource(R.anim.shake_girl_amin);
            animationManage = (AnimationDrawable)girlYaoyao.getDrawable();
            animationManage.start();  
     
            dropGoldAnimation.setVisibility(View.VISIBLE);
    		dropGoldAnimation.startAnimation();
    		
    		// Clearing isStop lets onCompletion chain clips and lets clearSoundAndAnimation run
    		// its cleanup again.
    		isStop = false;
            mpStarShake = MediaPlayer.create(getActivity(), R.raw.shaking);
            // onCompletion chains further clips until clearSoundAndAnimation sets isStop.
            mpStarShake.setOnCompletionListener(this);
            mpStarShake.start();
    	}
        
		/** 3s后领取奖励*/
        timer = new Timer();
		// After 3000 ms the request is posted back to the handler's thread. It is skipped if
		// baseFragmentActivity is null by then.
		timer.schedule(new TimerTask() {  
      	   public void run() {  
      		   handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(baseFragmentActivity != null){
							//获取弹出框的数据内容
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseFragmentActivity);
							 //获取sessionID
							String sessionId = UserHelper.getSessionId(sharedPreferences);
							String flag = "1";
							String[] paramNames = new String[] { "sessionId", "flag" };
							String[] paramValues = new String[] { sessionId, flag };
							String path = CebTools
									.addGetParam(
											"https://api.example/LifePayment/coupon/obtainCoupon.json",
											paramNames, paramValues);
							// Tagging the request with SHAKE_FOR_REWARD routes the response back
							// to doInUI.
							Bundle data = getBundle(path, SHAKE_FOR_REWARD);
							pellevelLoad.load(baseFragmentActivity, data);
						}
					}
				});
      	   }  
         }, 3000);
        
    }

	/**
	 * Cycle index for onCompletion: 0 and 1 pick the coin clip, and -1 picks the shaking clip.
	 */
	private int playCount = 0;

	private MediaPlayer mpStarlight;

	private MediaPlayer mpStarShake;

	/**
	 * Carries SENSOR_SHAKE from onSensorChanged to onShake on the thread that created the
	 * fragment; other messages are ignored.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SENSOR_SHAKE:
            	onShake();
                break;
            default:
            	break;
            }
        }
    };
 
    @Override
    public void doInUI(Bundle data) {
    	 // The success branch runs when handleRequestErro reports no error for the "userModel"
    	 // data. Otherwise the error message is shown.
    	 if(!handleRequestErro(data, "userModel", TipType.DIALOG)){
         	//1. 获取数据bean
    		UserModel userModel = getBeanData(data, UserModel.class);
    		
      		//更新sharedPreference
    		SharedPreferences.Editor edit = sp.edit();
    		// Stores the coupon totals under these preference keys, then updates the home tab's
    		// coupon count.
    		edit.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT", userModel.getCouponTotalAmount());
    		edit.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", userModel.getCouponObtainCount());
    		edit.commit();
    		
    		//设置一级首页数量
    		CebHomeTabActivity.cebHomeTabActivity.initCouponObtainAmountView(userModel.getCouponObtainCount());
    		
			//2. 获得优惠券后去查看优惠券信息
			Bundle shakeBundle = new Bundle();
			shakeBundle.putInt("PREF_TAG_NEW_COUPON_AMOUNT", userModel.getNewCouponAmount());
            shakeResultDialog = new ShakeResultDialog(getActivity(), shakeBundle, onClickListener);
            // The dialog cannot be cancelled, so it is only left through onClickListener, which
            // also leaves the page.
            shakeResultDialog.setCancelable(false);
            shakeResultDialog.show();
            
     		// 摇一摇领取成功音乐提示
     		if(mpStarlight == null){
     			mpStarlight = MediaPlayer.create(getActivity(), R.raw.star_light);
     		}else{
    			try {
    				mpStarlight.prepare();
				} catch (Exception e) {
					Log.e("playAudio", e.toString());
				}
     		}
    			
     		mpStarlight.start();
     		 
        }else{
        	AlertTools.showErrorMsg(getActivity(), data);
        }
        
		// Cancelling the timer stops any pending run, but timer stays non-null, so onResume still
		// does not listen again.
		if(timer != null){
			timer.cancel();
		}
		clearSoundAndAnimation();
    }
    
    /**
     * Dialog button handler: the register path opens the home tab and finishes the activity;
     * otherwise it assumes the host is a PaymentActivity and calls backToHome. In both cases the
     * dialog is then dismissed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	//弹出框关闭时返回首页
       		if(isFromRegister){
       			startActivity(CebHomeTabActivity.getGoToCebHomeTabActivityIntent(baseFragmentActivity));
    			getActivity().finish();
    		}else{
    			((PaymentActivity)getActivity()).backToHome();
    		}
        	shakeResultDialog.dismiss();
        }
    };
    
    public GoldDropView getDropGoldAnimation() {
		return dropGoldAnimation;
	}
    
    public void registerShakeListener(){
		if(sensorManager!=null){
			//传感器管理器
			List<Sensor> listSensor = sensorManager.getSensorList(Sensor.TYPE_ALL);
			// Sets the -2 flags to 9 for each sensor type found; only whether a flag is still -2
			// matters below.
			for (int i = 0; i < listSensor.size(); i++) {
				if(listSensor.get(i).getType()==Sensor.TYPE_GRAVITY){
					gravity = 9;
				}else 
					if(listSensor.get(i).getType()==Sensor.TYPE_ACCELEROMETER){
					accelerometer = 9;
				}
			}
			
			// Prefers the accelerometer, falls back to gravity, and otherwise still asks for the
			// default accelerometer at UI delay.
			if(accelerometer!=-2){
                // 注册加速度感应器
				sensorManager.registerListener(this, sensorManager
	                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	                            SensorManager.SENSOR_DELAY_UI);
			}else if(gravity!=-2){
                   sensorManager.registerListener(this,
                           sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
                           SensorManager.SENSOR_DELAY_UI);
            }else{//若均没则登陆主传感器
                   sensorManager.registerListener(this,
                           sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                           SensorManager.SENSOR_DELAY_UI);
            }
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens again after a pause, until a shake has set the reward timer.
		if(timer == null){
			registerShakeListener();
		}
	}

	@Override
	public void onPause() {
		// onResume registers again unless the page has already been shaken.
		if(sensorManager != null){
			sensorManager.unregisterListener(this);
		}
		clearSoundAndAnimation();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if(sensorManager != null){
			sensorManager.unregisterListener(this);
		}
		clearSoundAndAnimation();
		if(mpStarlight != null){
			mpStarlight.release();
			mpStarlight = null;
		}
		super.onDestroy();
	}
	
    @Override
    public void onCompletion(MediaPlayer mp) {
    	// Each finished clip is released. While isStop is false a new one is created and chained.
    	// Starting from onShake's shaking clip with playCount 0, the order is coin (count 1), coin
    	// (count 2, reset to -1), shaking (count 0), and so on.
    	if(mpStarShake != null){
    		mpStarShake.release();
    		if(!isStop){
    			mpStarShake = null;
    			if(playCount == -1){
    				mpStarShake = MediaPlayer.create(getActivity(), R.raw.shaking);
    			}else{
    				mpStarShake = MediaPlayer.create(getActivity(), R.raw.dropcoin);
    			}
        		playCount++;
        		if(playCount == 2){
        			playCount = -1;
        		}
        		mpStarShake.setOnCompletionListener(this);
        		mpStarShake.start();
    		}
    		
    	}
    }
    
    private boolean isStop = false;
    
    private void clearSoundAndAnimation(){
    	// Only the first call after onShake does the cleanup; once isStop is true, later calls
    	// return at once. A player that exists but is not playing is left for onCompletion to
    	// release, which then stops chaining because isStop is set.
    	if(!isStop && mpStarShake != null && mpStarShake.isPlaying()){
        	mpStarShake.stop();
        	mpStarShake.release();
        	mpStarShake = null;
        	playCount = 0;
    	}else if(isStop){
    		return;
    	}
    	isStop = true;
    	if(animationManage != null){
    		animationManage.stop();
    	}
    	if(dropGoldAnimation != null){
			dropGoldAnimation.stopAnimation();
			dropGoldAnimation.setVisibility(View.GONE);
		}
    	
    	// Restores the still image that initWidgetReference set.
    	girlYaoyao.setImageResource(R.drawable.girl_shaking);
    }
    
}
