/*
 * Shows a modal form that asks for an email address and a description for log submission and
 * reports the outcome to a handler. A valid address calls done(true, email, description) and
 * Cancel calls done(false, null, null). An invalid address shows an error alert whose button
 * reopens the form with the entered text.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.util.Objects;

public class OriginLogUploadDialog
{
    public static void show(final String prevEmailText, final String prevDescriptionText,
                            final OriginLogUploadCompletionHandler handler)
    {
        // SkySafariActivity.currentInstance supplies the context for the builder, the inflater and
        // the error strings, so it must be set before show is called.
        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(SkySafariActivity.currentInstance);
        builder.setTitle(R.string.origin_log_submission);

        final View dialogContent = SkySafariActivity.currentInstance.getLayoutInflater().inflate(R.layout.origin_log_upload_form, null);
        builder.setView(dialogContent);

        SSEditText emailEditText = dialogContent.findViewById(R.id.origin_upload_log_email);
        if (prevEmailText != null)
            emailEditText.setText(prevEmailText);

        SSEditText descriptionEditText = dialogContent.findViewById(R.id.origin_upload_log_description);
        if (prevDescriptionText != null)
            descriptionEditText.setText(prevDescriptionText);

        builder.setPositiveButton(R.string.origin_upload_logs_btn, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SSEditText emailEditText = dialogContent.findViewById(R.id.origin_upload_log_email);
                SSEditText descriptionEditText = dialogContent.findViewById(R.id.origin_upload_log_description);

                // requireNonNull throws NullPointerException if a field returns null text rather
                // than passing null on.
                final String emailAddress = Objects.requireNonNull(emailEditText.getText()).toString();
                final String descriptionText  = Objects.requireNonNull(descriptionEditText.getText()).toString();

                // Rejects an empty field or any text not matching the platform email pattern; the
                // rejected text is formatted into the error message.
                if(TextUtils.isEmpty(emailAddress) ||  !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches())
                {
                    final String title = SkySafariActivity.currentInstance.getString(R.string.origin_email_error_title);
                    final String message = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_email_error_message), emailAddress);

                    Utility.showAlert(SkySafariActivity.currentInstance, title, message, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Opens a fresh form prefilled with both entries and the same handler,
                            // so the eventual answer still reaches it.
                            show(emailAddress, descriptionText, handler);
                        }
                    });
                }
                else
                {
                    if (handler != null)
                        handler.done(true, emailAddress, descriptionText);
                }
            }
        });

        builder.setNegativeButton(R.string.generic_app_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                if (handler != null)
                    handler.done(false, null, null);
            }
        });

        // With a handler, back and outside taps cannot dismiss the dialog, so it closes through a
        // button that reports to the handler.
        builder.show().setCancelable(handler == null);
    }

    public interface OriginLogUploadCompletionHandler
    {
        void done(boolean doUpload, String emailAddress, String description);
    }
}
