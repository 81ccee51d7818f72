/*
 * Robolectric tests for AboutActivity against a StandInServer from ServerRig.phone. Each test
 * builds a fresh activity and server, drives the share button or the feedback dialog through
 * sendFeedback, and checks the started intents, toasts and what the server received. tearDown
 * stops the server so the next test starts clean, and results that arrive later are checked with
 * await.
 */
package com.elravia.battery;

import static com.elravia.battery.ServerRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elravia.battery.gui.AboutActivity;
import com.elravia.battery.gui.HiddenActivity;
import com.elravia.battery.gui.InfoActivity;
import com.elravia.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24: About screen: share, feedback through the feedback server, hidden codes. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private StandInServer server;
	private AboutActivity activity;

	@Before
	public void setUp() {
		server = ServerRig.phone();
		activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the feedback dialog, types the fields and presses OK. */
	private void sendFeedback(String content, String email) {
		activity.findViewById(R.id.btnFeedback).performClick();
		// Uses the latest dialog, so this works only after the feedback button has opened one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.contentView)).setText(content);
		((EditText) dialog.findViewById(R.id.emailText)).setText(email);
		dialog.findViewById(R.id.feedbackOK).performClick();
	}

	private static String b64(String text) {
		// Uses the default charset; the tests encode only ASCII text, matching the request body
		// they expect.
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	@Test
	public void shareOpensTextChooser() throws Exception {
		activity.findViewById(R.id.btnShare).performClick();
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent chooser = await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.weibo), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackIsPostedAndAnswerShown() throws Exception {
		sendFeedback("Drains overnight", "me@mail.example");
		String body = await(() -> server.body("batteryfeedback.php"));
		// Content and email are each Base64 encoded and qq is sent empty.
		assertEquals("content=" + b64("Drains overnight") + "&email=" + b64("me@mail.example") + "&qq=", body);
		assertTrue(server.secureRequests().contains("POST battery-feedback.example/batteryfeedback.php"));
		String toast = activity.getString(R.string.msg_feedback);
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// The server also stores the body under received; the first file must hold the same text.
		File[] stored = new File(server.dataDir(), "received").listFiles();
		assertEquals(body, new String(Files.readAllBytes(stored[0].toPath())));
	}

	@Test
	public void feedbackNotAcceptedShowsFailure() throws Exception {
		// The feedback server is gone: 404 instead of "feedback=ok".
		File routes = new File(server.dataDir(), "routes.properties");
		// The route is renamed in the server's routes file, so the same request no longer matches
		// it.
		String table = new String(Files.readAllBytes(routes.toPath())).replace("/batteryfeedback.php", "/gone.php");
		Files.write(routes.toPath(), table.getBytes());
		sendFeedback("Drains overnight", "");
		String toast = activity.getString(R.string.failure_feedback_msg);
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// The body is still recorded with an empty email, showing the request went out before it
		// failed.
		assertTrue(server.body("batteryfeedback.php").startsWith("content=" + b64("Drains overnight") + "&email=&qq="));
	}

	@Test
	public void hiddenCodesOpenDebugScreensInsteadOfSending() {
		sendFeedback("##zxcvbnm##", "");
		// Each hidden code starts its screen in place of a request.
		assertEquals(HiddenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		sendFeedback("#zxcvbnm#", "");
		assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// An empty text is refused with a toast; nothing reaches the server.
		sendFeedback("", "");
		assertEquals(activity.getString(R.string.please_enter_the_feedback_content), ShadowToast.getTextOfLatestToast());
		assertNull(server.body("batteryfeedback.php"));
	}
}
