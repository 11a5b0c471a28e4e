/*
 * Builds non-cancelable AlertDialogs for the app's fixed set of prompts. The int overload maps
 * each type constant to string resources and button labels, then delegates to the string overload.
 * That overload adds a button only for each non-null label and routes every button to the one
 * listener given. Callers tell buttons apart by the listener's which argument; DownloadingFragment
 * also tags the positive button with the type constant to know which dialog fired.
 */
package com.weldelin.jakpat.factories;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weldelin.jakpat.R;

public class DialogFactory {
    /**
     * Type codes accepted by the int overload of createDialog; a value outside 1 to 10 matches no
     * case and yields null.
     */
    public static final int NOT_CONNECTED_DIALOG = 1;
    public static final int SKIP_PHONE_DIALOG = 2;
    public static final int NOT_VERIFIED_DIALOG = 3;
    public static final int POST_TO_FB_DIALOG = 4;
    public static final int RESEND_VERIFY_DIALOG = 5;
    public static final int UPDATE_DIALOG = 6;
    public static final int FORCE_UPDATE_DIALOG = 7;
    public static final int INSUFFICIENT_FRIENDS_DIALOG = 8;
    public static final int PHONE_USED_DIALOG = 9;
    public static final int DUPLICATE_DEVICE_DIALOG = 10;

    /**
     * With setCancelable(false), back press and outside taps do not close the dialog, so it closes
     * only through a button or the calling code. A null label skips that button entirely, and the
     * single listener receives both buttons, distinguished by BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static AlertDialog createDialog(Context context, String title, String content, String positifButton, String negatifButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false);

        if (positifButton != null) {
            builder.setPositiveButton(positifButton, listener);
        }
        if (negatifButton != null) {
            builder.setNegativeButton(negatifButton, listener);
        }

        return builder.create();
    }

    public static AlertDialog createDialog(Context context, int type, DialogInterface.OnClickListener listener) {
        // Stays null when type matches no case, so callers that call show() on the result need a
        // known type.
        AlertDialog dialog =  null;
        String title;
        String content;
        String positifButton;
        String negatifButton;

        switch (type){
            case NOT_CONNECTED_DIALOG:
                title = context.getString(R.string.dialog_connection_error_title);
                content = context.getString(R.string.dialog_connection_error_message);
                positifButton = context.getString(R.string.dialog_connection_error_positive);
                negatifButton = context.getString(R.string.dialog_connection_error_negative);

                dialog = createDialog(context, title, content, positifButton, negatifButton, listener);
                break;

            case SKIP_PHONE_DIALOG:
                title = context.getString(R.string.skip_verify_title);
                content = context.getString(R.string.skip_verify_message);
                positifButton = context.getString(R.string.skip_verify_positif);
                negatifButton = context.getString(R.string.skip_verify_negatif);

                dialog = createDialog(context, title, content, positifButton, negatifButton, listener);
                break;

            case NOT_VERIFIED_DIALOG:
                title = context.getString(R.string.dialog_not_fb_verified_member_title);
                content = context.getString(R.string.dialog_not_fb_verified_member_message);

                // No labels and a null listener give a dialog with no buttons; being
                // non-cancelable, it has to be dismissed by the code that shows it.
                dialog = createDialog(context, title, content, null, null, null);
                break;

            case POST_TO_FB_DIALOG:
                title = context.getString(R.string.dialog_post_fb_title);
                content = context.getString(R.string.dialog_post_fb_message);
                positifButton = context.getString(R.string.dialog_post_fb_positive);
                negatifButton = context.getString(R.string.dialog_post_fb_negative);

                dialog = createDialog(context, title, content, positifButton, negatifButton, listener);
                break;

            case RESEND_VERIFY_DIALOG:
                title = context.getString(R.string.resend_verify_title);
                content = context.getString(R.string.resend_verify_message);
                positifButton = context.getString(R.string.yes);
                negatifButton = context.getString(R.string.no);

                dialog = createDialog(context, title, content, positifButton, negatifButton, listener);
                break;

            case UPDATE_DIALOG:
                title = context.getString(R.string.update_title);
                content = context.getString(R.string.update_message);
                positifButton = context.getString(R.string.update_ok);
                negatifButton = context.getString(R.string.update_nanti);

                dialog = createDialog(context, title, content, positifButton, negatifButton, listener);
                break;

            // Same texts as UPDATE_DIALOG but without the negative button, leaving the positive
            // action as the only choice.
            case FORCE_UPDATE_DIALOG:
                title = context.getString(R.string.update_title);
                content = context.getString(R.string.update_message);
                positifButton = context.getString(R.string.update_ok);

                dialog = createDialog(context, title, content, positifButton, null, listener);
                break;

            case INSUFFICIENT_FRIENDS_DIALOG:
                title = context.getString(R.string.dialog_insufficient_fb_friends_title);
                content = context.getString(R.string.dialog_insufficient_fb_friends_message);

                dialog = createDialog(context, title, content, null, null, null);
                break;
            case PHONE_USED_DIALOG:
                title = context.getString(R.string.dialog_phone_used_title);
                content = context.getString(R.string.dialog_phone_used_message);
                // Reuses the update_ok label for a single confirm button; with a null listener,
                // clicking it only dismisses the dialog.
                positifButton = context.getString(R.string.update_ok);

                dialog = createDialog(context, title, content, positifButton, null, null);
                break;
            case DUPLICATE_DEVICE_DIALOG:
                title = context.getString(R.string.dialog_duplicate_device_title);
                content = context.getString(R.string.dialog_duplicate_device_message);
                positifButton = context.getString(R.string.update_ok);

                dialog = createDialog(context, title, content, positifButton, null, null);
                break;
        }

        return dialog;
    }
}
