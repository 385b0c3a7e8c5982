/*
 * Asks for a Wi-Fi passphrase in an alert dialog built on SkySafariActivity.currentInstance and
 * prefilled with the current one. When Add is pressed, the length is checked against the inclusive
 * bounds. Too short or too long shows an error alert whose button reopens the prompt. A valid
 * entry or Cancel is reported through the optional completion handler.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.view.View;

public class WiFiPasswordDialog {
	/**
	 * Inclusive bounds, so a passphrase of 7 or 64 characters is rejected while 8 or 63 is
	 * accepted.
	 */
	public static final int MIN_PASSWORD_LENGTH = 8;
	public static final int MAX_PASSWORD_LENGTH = 63;

	public static void show(final String title, final String msg, final String currentPassphrase, final WiFiPasswordCompletionHandler handler) {
		SSAlertDialogBuilder builder = new SSAlertDialogBuilder(SkySafariActivity.currentInstance);
		builder.setTitle(title);
		builder.setMessage(msg);
		final View view = SkySafariActivity.currentInstance.getLayoutInflater().inflate(R.layout.origin_wifi_password, null);
		SSEditText passwordEdt = (SSEditText) view.findViewById(R.id.origin_wifi_addwifi_password);
		passwordEdt.setText(currentPassphrase);
		builder.setView(view);
		builder.setPositiveButton(R.string.generic_app_add, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SSEditText passwordEdt = (SSEditText) view.findViewById(R.id.origin_wifi_addwifi_password);
				String password = passwordEdt.getText().toString();
				if (password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
					String errorTitle = SkySafariActivity.currentInstance.getString(R.string.origin_wifi_password_error_title);
					String errorMsg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_password_error_message), MIN_PASSWORD_LENGTH, MAX_PASSWORD_LENGTH);
					Utility.showAlert(SkySafariActivity.currentInstance, errorTitle, errorMsg, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Reopens the prompt with the original passphrase, so the rejected
							// text is not kept.
							show(title, msg, currentPassphrase, handler);
						}
					});
				}
				else {
					if (handler != null)
						handler.done(true, passwordEdt.getText().toString());
				}
			}
		});
		builder.setNegativeButton(R.string.generic_app_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (handler != null)
					handler.done(false, null);
			}
		});
		// The dialog can be dismissed without a button only when there is no handler, so a handler
		// hears the result through Add or Cancel.
		builder.show().setCancelable(handler == null);
	}

	/**
	 * Receives true with the entered password after a valid Add, or false with null after Cancel.
	 */
	public interface WiFiPasswordCompletionHandler {
		void done(boolean changed, String password);
	}
}
