/*
 * Walks from the settings screen to About, checks its title and description text, follows the
 * agreement link to AgreementActivity, and checks that the top bar's back button finishes About.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 24: the About screen, with its way to the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheAppAndLeadsToTheAgreement() {
		SettingActivity setting = SettingMenuTest.settings(SettingMenuTest.home());
		setting.findViewById(R.id.ll_about).performClick();
		// The tap on ll_about records the intent it starts; launching that intent through TestApp
		// brings up the About screen the settings screen asked for.
		AboutActivity about = TestApp.launch(AboutActivity.class, TestApp.nextStarted());
		List<String> texts = TestApp.texts(about.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("关于问天机"));
		assertTrue(texts.toString(), texts.contains("追踪关键词和股票的新闻，查看文章的传播路径和关键词指数。"));

		about.findViewById(R.id.tv_go_agreement).performClick();
		Intent agreement = TestApp.nextStarted();
		assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
		assertTrue(TestApp.texts(TestApp.launch(AgreementActivity.class, agreement).getWindow().getDecorView())
				.contains("用户协议"));
		// Under Robolectric a finished activity stays reachable, so the back button's effect is
		// read from isFinishing.
		about.findViewById(R.id.rl_top_bar_back).performClick();
		assertTrue(about.isFinishing());
	}
}
