/*
 * Checks the validation order and sending in FeedbackActivity, and the version label in
 * AboutActivity. Send is pressed three times: with both fields empty, with only the content
 * filled, and with both filled. Only the last press finishes the screen once the server answers.
 */
package com.belrarel.function.personal.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.belrarel.TestSupport;
import com.zalvanix.aralbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sending feedback, and the version on the about screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {

	@Test
	public void feedbackNeedsBothFieldsAndIsSent() throws Exception {
		TestSupport.server();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The content is checked before the contact field, so an empty form shows the content
		// prompt first.
		feedback.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入反馈信息！", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.tv_content)).setText("扫描很快");
		feedback.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入联系方式！", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.tv_conact)).setText("13800138000");
		feedback.findViewById(R.id.tv_send).performClick();
		// Sending is asynchronous, and the screen finishing marks that it is done, so the success
		// toast is read only afterwards.
		TestSupport.await(feedback::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号:1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}
}
