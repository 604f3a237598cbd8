/*
 * Opens the about screen, checks that the version label reads "版本号：1.0", and checks that the back
 * control finishes the activity, using the text and click helpers of AppTestBase.
 */
package com.evritec.kuai.serve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evritec.kuai.serve.AppTestBase;
import com.evritec.kuai.serve.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutUsTest extends AppTestBase {

	@Test
	public void showsManifestVersionAndBackCloses() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("版本号：1.0", text(about, R.id.app_version));
		click(about, R.id.about_back);
		assertTrue(about.isFinishing());
	}
}
