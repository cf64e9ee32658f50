/*
 * Reports a cancelled dialog to the session's callback as result 1001 with its message; no
 * callback means nothing happens, and a callback that is not a SessionResultHandler throws
 * ClassCastException.
 */
package app.net;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Session client;

    public DialogCancelListener(Session client) {
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Session.Callback callback = client.callback;
        if (callback != null) {
            String message = ErrorCodes.getMessage(1001);
            ((SessionResultHandler) callback).onResult(1001, message);
        }
    }
}
