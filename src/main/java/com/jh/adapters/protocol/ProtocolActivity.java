/*
 * Decides on start whether the user must still accept the protocol. If the helper reports no
 * agreement, it inflates the content layout and title by resource name and shows a ProtocolDialog
 * with this activity as both callbacks. Otherwise it finishes at once. Each dialog outcome (ok,
 * cancel or close) also just finishes the activity.
 */
package com.jh.adapters.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jh.adapters.PpsAdHelper;
import com.weltaria.common.ct.ResUtils;

public class ProtocolActivity extends Activity implements CloseDlgListener, ProtocolDialog.DialogCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initProtocol();
	}


	/**
	 * 开启用户协议内容
	 */
	private void initProtocol() {
		if (!PpsAdHelper.getInstance().getIsAgreeProtocol()) {
			showProtocol();
		}
		else {
			enterSplash();
		}
	}

	private void showProtocol() {
		// Resources are looked up by name, and the null root inflates the layout without attaching
		// it to a parent.
		View protocolView = LayoutInflater.from(this).inflate(ResUtils.getResId("layout", "protocol_dialog_content"), null);
		ProtocolDialog dialog = new ProtocolDialog(this, getString(ResUtils.getResId("string", "protocol_title")), protocolView);
		dialog.setCallback(this);
		dialog.setICloseDlgListener(this);
		// Touches outside the dialog do not dismiss it, so it is normally left through its own
		// callbacks.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void enterSplash() {
		finishAct();
	}

	@Override
	public void okCallback(boolean destroy) {
		// The destroy flag is ignored; every outcome ends the same way.
		finishAct();
	}

	@Override
	public void cancelCallback() {
		finishAct();
	}

	@Override
	public void onCloseDlg() {
		finishAct();
	}

	private void finishAct() {
		finish();
	}
}
