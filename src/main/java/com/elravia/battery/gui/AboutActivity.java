/*
 * Shows the app's version and offers feedback, sharing and back actions from one click handler.
 * Feedback goes through a dialog built on each open. On confirm, its fields are checked,
 * base64-encoded into a form-style string and handed to a FeedbackTask on a new thread while a
 * loading dialog is shown. The task reports back through onResult, which only forwards the status
 * to the activity's handler as a message. Sharing also starts on a new thread through
 * AboutRunnable, and shareApp builds the chooser intent.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.app.AppVersionInfo;
import com.common.codec.Base64Utils;
import com.common.util.HandlerUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.R;
import com.elravia.battery.crash.CrashHandler;
import com.elravia.battery.feedback.FeedbackListener;
import com.elravia.battery.feedback.FeedbackTask;

import java.util.regex.Pattern;

public class AboutActivity extends Activity implements OnClickListener, FeedbackListener {
	/* 定义返回按钮变量 */
	private ImageView backButton;
	/* 反馈线程 */
	private Thread feedbackThread;
	/**
	 * Most recent feedback sender, kept so that a new submission can call cancel() on the previous
	 * one before replacing it.
	 */
	private FeedbackTask feedbackSender;
	/**
	 * Built once in onCreate from the loading layout, with its text set to the feedbacking string;
	 * shown while a feedback task is running.
	 */
	Dialog loadingDialog;
	private View loadingView;
	private TextView versionText;
	/**
	 * Recreated on every feedback button click, together with feedbackView and the three edit
	 * fields, so feedbackOK and feedbackCancel act on the latest dialog.
	 */
	private Dialog feedbackDialog = null;
	private View feedbackView;
	private EditText emailEdit;
	private EditText contentEdit;
	private EditText qqEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutlayout);
		// Installed as the process-wide default, so it also covers the feedback and share threads
		// started below unless they set their own handler.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

		View feedbackButton = this.findViewById(R.id.btnFeedback);
		feedbackButton.setOnClickListener(this);

		loadingDialog = new Dialog(this, R.style.SampleDialog);
		loadingView = this.getLayoutInflater().inflate(
				R.layout.loadinglayout, null);

		View shareButton = this.findViewById(R.id.btnShare);
		shareButton.setOnClickListener(this);

		TextView loadText = (TextView) loadingView.findViewById(R.id.loadingText);
		loadText.setText(R.string.feedbacking);

		loadingDialog.setContentView(loadingView);

		/* 获取返回按钮对象，注册监听 */
		backButton = (ImageView) this.findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		versionText = (TextView) this.findViewById(R.id.versionNameText);
		int versionCode = AppVersionInfo.getVersionCode(this.getBaseContext());
		String versionName = AppVersionInfo.getVersionName(this.getBaseContext());
		// For version name 1.2 and code 12 this yields "<version label> 1.2_12 Stable".
		versionName = String.format("%s %s_%s %s",
				getString(R.string.version), versionName, versionCode,
				"Stable");
		versionText.setText(versionName);

		this.overridePendingTransition(R.anim.scale_fade_in, R.anim.fade_out);
	}

	/**
	 * Receives the feedback status from onResult as message 1. It is created at field
	 * initialization, so it exists before any task can report.
	 */
	Handler handler = new AboutActivityHandler(this);

	/* 分享应用 */
	static void shareApp(AboutActivity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share));
			intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.weibo));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(Intent.createChooser(intent,
					activity.getString(R.string.share)));
		} catch (Throwable e) {
			CustomizeToast.makeText(activity.getBaseContext(),
					R.string.unable_to_open_sharing,
					Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
		}
	}

	@Override
	public final void onResult(final int status) {
		// Touches no views and only passes the status to the handler as message 1, so a caller on
		// any thread can report the result.
		HandlerUtils.sendMessage(handler, 1, status);
	}

	@Override
	public void onClick(View view) {
		/* 按钮单击响应 */
		switch (view.getId()) {
		case R.id.btnFeedback:
			// A fresh dialog and layout are built each time. The edit fields that feedbackOK reads
			// come from this inflation, so the confirm step needs the dialog to have been opened
			// first.
			feedbackDialog = new Dialog(this, R.style.SampleDialog);
			feedbackView = this.getLayoutInflater().inflate(
					R.layout.feedbacklayout, null);

			emailEdit = (EditText) feedbackView.findViewById(R.id.emailText);
			qqEdit = (EditText) feedbackView.findViewById(R.id.qqText);
			contentEdit = (EditText) feedbackView
					.findViewById(R.id.contentView);

			feedbackView.findViewById(R.id.feedbackOK)
					.setOnClickListener(this);

			feedbackView.findViewById(R.id.feedbackCancel).setOnClickListener(
					this);

			feedbackDialog.setContentView(feedbackView);

			Window feedbackWindow = feedbackDialog.getWindow();

			feedbackWindow.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			// Skipped while finishing, because showing a dialog on a finishing activity's window
			// can throw.
			if (null != feedbackDialog && !feedbackDialog.isShowing()
					&& !isFinishing())
			{
				feedbackDialog.show();
			}
			break;
		case R.id.btnBack:
			this.onBackPressed();
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
			break;
		case R.id.btnShare:
			AboutRunnable shareTask = new AboutRunnable(this);
			Thread shareThread = new Thread(shareTask);
			shareThread.start();
			break;
		case R.id.feedbackOK:
			// Content must be non-empty, and an email is optional but must match the pattern when
			// given. Two fixed content strings open other activities instead of sending anything.
			String content = contentEdit.getText().toString().trim();
			String email = emailEdit.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				CustomizeToast.makeText(this.getBaseContext(),
						R.string.please_enter_the_feedback_content,
						Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				break;
			} else if (!StringUtils.isEmpty(email)
					&& !Pattern.compile("\\w+@(\\w+.)+[a-zA-Z]{2,3}").matcher(email)
							.matches()) {
				CustomizeToast.makeText(this.getBaseContext(),
						R.string.email_format_is_not_correct,
						Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				break;
			} else if ("##zxcvbnm##".equals(content)) {
				Intent intent = new Intent(this, HiddenActivity.class);
				startActivity(intent);
				break;
			} else if ("#zxcvbnm#".equals(content)) {
				Intent intent = new Intent(this, InfoActivity.class);
				startActivity(intent);
				break;
			}
			// Builds content=<b64>&email=<b64>&qq=<b64>, using the platform default charset for
			// the bytes. An empty email still keeps its key, so content alone gives
			// content=<b64>&email=&qq=.
			StringBuffer buffer = new StringBuffer();
			buffer.append("content=")
					.append(Base64Utils.encode(content.getBytes()))
					.append("&");
			buffer.append("email=");
			if (!StringUtils.isEmpty(email)) {
				buffer.append(Base64Utils.encode(email.getBytes()))
				.append("&");
			} else {
				buffer.append("&");
			}
			buffer.append("qq=");
			String qq = qqEdit.getText().toString().trim();
			if (!StringUtils.isEmpty(qq)) {
				buffer.append(Base64Utils.encode(qq.getBytes()));
			}
			/* 开线程发送反馈 */
			if (null != feedbackDialog && feedbackDialog.isShowing()
					&& !isFinishing())
			{
				feedbackDialog.dismiss();
			}

			// The loading dialog is shown only if it is not already showing and the activity is
			// not finishing.
			boolean showLoading = (loadingDialog != null)
					& !loadingDialog.isShowing() & !isFinishing();

			if (showLoading) {
				loadingDialog.show();

			}

			// The previous sender is cancelled before its reference is replaced, since after that
			// this code can no longer reach it.
			if (feedbackSender != null) {
				feedbackSender.cancel();
			}
			feedbackSender = new FeedbackTask(buffer, this);
			feedbackThread = new Thread(feedbackSender);
			feedbackThread.start();
			break;
		case R.id.feedbackCancel:
			if (null != feedbackDialog && feedbackDialog.isShowing()
					&& !isFinishing())
			{
				feedbackDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key finishes with the exit animation and then still passes the event on to
			// the superclass.
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.scale_fade_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
