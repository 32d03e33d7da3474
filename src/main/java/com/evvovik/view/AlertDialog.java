/*
 * Dialog with the dialog style and the study_alert_dialog layout. Callers fetch its two buttons to
 * attach actions and must dismiss it themselves.
 */
package com.evvovik.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.evvovik.R;

/**
 * Confirm/cancel question (layout study_alert_dialog) asked before a download without Wi-Fi. The
 * caller sets the buttons' click listeners.
 */
public class AlertDialog extends Dialog {

	public AlertDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.study_alert_dialog);
	}

	public Button getConfirmButton() {
		return (Button) findViewById(R.id.confirm);
	}

	public Button getCancelButton() {
		return (Button) findViewById(R.id.cancel);
	}
}
