/*
 * Maps a task status to true when it is 200; otherwise it shows a short toast and returns false,
 * so callers go on only on true.
 */
package com.evvovik.utils;

import android.content.Context;
import android.widget.Toast;

import com.evvovik.R;

/**
 * Turns a task status (an HTTP status, or TaskThreadPool's 4097 io, 4098 decode, 4099 encode)
 * into a go-ahead or a message to the user.
 */
public class ErrorStatus {

	/**
	 * A status without its own case, 4097 included, gets the network message; for example 404 or
	 * 4097 show error_network, and 4098 shows error_decdoe.
	 */
	public static boolean checkStatus(Context context, int status) {
		if (status == 200) {
			return true;
		}
		int msg;
		switch (status) {
		case 4098:
			msg = R.string.error_decdoe;
			break;
		case 4099:
			msg = R.string.error_encdoe;
			break;
		default:
			msg = R.string.error_network;
			break;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		return false;
	}
}
