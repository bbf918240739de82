/*
 * Animates coin images that fall from near the top of the view and bounce along a floor in a
 * random direction, looping until stopped. startAnimation appends six holders at random x
 * positions. createAnimation then cancels any running set and builds one repeating ObjectAnimator
 * per holder in balls, each moving its holder along a random polyline. On every frame,
 * onAnimationUpdate picks the coin's image from the elapsed time and invalidates, and onDraw
 * paints each holder at its current position. The view must be laid out first, since getWidth() is
 * the bound for the random x.
 */
package com.soltaVia.cebActivity.shakeanimator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.soltaVia.cebActivity.R;
import com.pellevel.StaticFeild;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GoldDropView extends View implements
		ValueAnimator.AnimatorUpdateListener
{
	/**
	 * These are the holders that onDraw paints; startAnimation adds to the list, and an animator's
	 * end listener removes that animator's target.
	 */
	public final ArrayList<ThreeDDrawableMockHolder> balls = new ArrayList<ThreeDDrawableMockHolder>();

	AnimatorSet animation = null;
	Random random = new Random();

	public GoldDropView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public GoldDropView(Context context)
	{
		super(context);
	}

	private void createAnimation()
	{
		// A fresh set each start: the last one's animators are cancelled, which drops their coins.
		stopAnimation();
		this.animation = new AnimatorSet();

		final List<Animator> animators = new ArrayList<Animator>();
		for (ThreeDDrawableMockHolder ball : balls)
		{
			animators.add(initAnimator(ball));
		}
		this.animation.playTogether(animators);

	}

	private Animator initAnimator(ThreeDDrawableMockHolder ball)
	{
		// The floor line is the view height minus 150 units minus a random extra of up to 150
		// units, both scaled by StaticFeild.height/1280. With StaticFeild.height 1280 and a 1000
		// px view, fy lies between 701 and 850.
		float fy = (float) Math.abs(getHeight() - 150 * StaticFeild.height / 1280
				- random.nextInt(150 * StaticFeild.height / 1280));
		// A floor of 3.5 keeps 0.3f*fy at least 1.05, so the nextInt bound for randomY1 is at
		// least 1.
		if(!(fy>3.5f)){
			fy = 3.5f;
		}
		final float startX = ball.getX();
		final float startY = ball.getY();
		final int halfDropHeight = Math.abs((int) ((fy - startY) * 0.5f));
		// The coin starts a random distance into the upper half of its drop. For startY 25 and fy
		// 800, halfDropHeight is 387 and midY falls in 25..411. A non-positive half falls back to
		// 1 so that nextInt does not throw.
		final float midY = startY
				+ random.nextInt(halfDropHeight <= 0 ? 1 : halfDropHeight);
		final int randomLeftX1 = random.nextInt(200);
		final int randomRightX1 = random.nextInt(100);
		final int randomLeftX2 = random.nextInt(100);
		final int randomRightX2 = random.nextInt(50);
		// The bounce height comes from up to 30% of fy; the first rebound peaks at randomY1 +
		// randomY2 above the floor and the second at randomY1.
		int randomY1 = random.nextInt((int) (0.3f * fy));
		if (randomY1 <= 2)
		{
			randomY1 = 2;
		}
		final int randomY2 = (int) (0.5f * randomY1);
		AnimatorPath path = null;
		// This is randomly 0 or 1: a nonzero value bounces to the right, and zero mirrors the same
		// offsets to the left.
		final int bounceDirection = random.nextInt(2);
		if (bounceDirection != 0)
		{
			path = new AnimatorPath();
			path.moveTo(startX, midY);
			//向下掉落
			path.lineTo(startX, fy);
			path.lineTo(startX + randomLeftX1, fy - randomY1 - randomY2);
			path.lineTo(startX + randomLeftX1 + randomRightX1, fy);
			//离地
			path.lineTo(startX + randomLeftX1 + randomRightX1 + randomLeftX2, fy - randomY1);
			path.lineTo(startX + randomLeftX1 + randomRightX1 + randomLeftX2+randomRightX2, fy);
		}else
		{
			path = new AnimatorPath();
			path.moveTo(startX, midY);
			//向下掉落
			path.lineTo(startX, fy);
			path.lineTo(startX - randomLeftX1, fy - randomY1 - randomY2);
			path.lineTo(startX - randomLeftX1 - randomRightX1, fy);
			//离地
			path.lineTo(startX - randomLeftX1 - randomRightX1 - randomLeftX2, fy - randomY1);
			path.lineTo(startX - randomLeftX1 - randomRightX1 - randomLeftX2-randomRightX2, fy);
		}
		// Drives the holder's location property through the path's points, using PathEvaluator
		// between them.
		final ObjectAnimator anim = ObjectAnimator.ofObject(ball, "location",
				new PathEvaluator(), path.getPoints().toArray());
		// Each run lasts between 1500 and 2499 ms.
		final int randomTime = random.nextInt(1000) + 1500;
		anim.setDuration(randomTime);
		// With infinite restarts, onAnimationEnd (and so removal from balls) happens only when the
		// animator is cancelled or ended from outside.
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		anim.addUpdateListener(this);
		anim.setRepeatMode(ObjectAnimator.RESTART);
		anim.addListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				ObjectAnimator objectAnimator = (ObjectAnimator) animation;
				ThreeDDrawableMockHolder ball = (ThreeDDrawableMockHolder) objectAnimator
						.getTarget();
				GoldDropView.this.balls.remove(ball);

			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}
		});
		return anim;
	}

	private ThreeDDrawableMockHolder addThreeDDrawable(float x, float y)
	{
		final ThreeDDrawableMock mock = new ThreeDDrawableMock();
		// Six coin frames are loaded, and the holder starts on a random one.
		mock.addDrawables(getContext(), R.drawable.coin5_01, R.drawable.coin5_02, R.drawable.coin5_03, R.drawable.coin5_04, R.drawable.coin5_05, R.drawable.coin5_06);
		mock.randomChangeDrawable();
		final ThreeDDrawableMockHolder holder = new ThreeDDrawableMockHolder(
				mock);
		holder.setX(x);
		holder.setY(y);
		this.balls.add(holder);
		return holder;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (int i = 0; i < this.balls.size(); i++)
		{
			final ThreeDDrawableMockHolder ball = this.balls.get(i);
			canvas.save();
			canvas.translate(ball.getX(), ball.getY());
			
			final Drawable drawable = ball.getThreeDDrawableMock()
					.getCurrDrawable();
			
			
			// Each coin is drawn as a square of 80 units, scaled like the drop; that is 80 px when
			// StaticFeild.height is 1280.
			drawable.setBounds(0, 0, 80*StaticFeild.height/1280, 80*StaticFeild.height/1280);
			drawable.draw(canvas);
			canvas.restore();
		}
	}
	public void startAnimation()
	{
		for(int i=0;i<6;i++){
		// Each call appends six more coins at y 25, and any older holders still in balls are
		// animated again as well.
		addThreeDDrawable(random.nextInt(getWidth()),25);
		}
		this.createAnimation();
		this.animation.start();
	}
	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		ObjectAnimator objectAnimator = (ObjectAnimator) animation;
		ThreeDDrawableMockHolder ball = (ThreeDDrawableMockHolder) objectAnimator
				.getTarget();
		final long totalTime = animation.getDuration();
		final long currentTime = animation.getCurrentPlayTime();
		
		// The image frames cycle five times per run. With a 2000 ms duration and six frames, each
		// frame lasts 66 ms, so at 700 ms the index is 10, which wraps to 4.
		final long perDrawableTime = totalTime
				/ ball.getThreeDDrawableMock().getDrawableCount() / 5;
		int index = (int) (currentTime / perDrawableTime);
		index = index % ball.getThreeDDrawableMock().getDrawableCount();
		ball.getThreeDDrawableMock().setDrawable(index);
		this.invalidate();

	}

	public void stopAnimation()
	{
		if (this.animation != null)
		{
			this.animation.cancel();
		}
	}

}
