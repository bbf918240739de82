package com.soltaVia.cebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltaVia.cebActivity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 交易记录的筛选抽屉依赖于此：开关切换状态、移动 content，并在动画结束后回调监听器。
 */
@RunWith(RobolectricTestRunner.class)
public class MultiDirectionSlidingDrawerTest {

	@Test
	public void toggleSlidesContentAndNotifiesAfterAnimation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MultiDirectionSlidingDrawer drawer = new MultiDirectionSlidingDrawer(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.direction, "topToBottom")
				.addAttribute(R.attr.handle, "@id/handle")
				.addAttribute(R.attr.content, "@id/content")
				.build());
		View content = new FrameLayout(activity);
		content.setId(R.id.content);
		View handle = new View(activity);
		handle.setId(R.id.handle);
		drawer.addView(content);
		drawer.addView(handle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
		drawer.onFinishInflate();
		drawer.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		drawer.layout(0, 0, 100, 200);
		final List<String> events = new ArrayList<String>();
		drawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			@Override public void onDrawerOpened() {
				events.add("opened");
			}
		});
		drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			@Override public void onDrawerClosed() {
				events.add("closed");
			}
		});
		assertEquals(0, content.getBottom());

		drawer.animateToggle();
		assertTrue(events.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());
		assertEquals(Arrays.asList("opened"), events);
		assertEquals(180, handle.getTop());
		assertEquals(0, content.getTop());

		drawer.animateToggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.isOpened());
		assertEquals(Arrays.asList("opened", "closed"), events);
		assertEquals(0, handle.getTop());
		assertEquals(0, content.getBottom());
	}
}
