/*
 * Dialog button listener that holds its screen as a Context. onClick casts it to Activity, so any
 * other Context throws ClassCastException on click.
 */
package onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/** The offline dialog's exit: closes the dialog and the screen. */
public final class ExitClickListener implements DialogInterface.OnClickListener {

    private final Context context;
    private final int kind;

    public ExitClickListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((Activity) context).finish();
    }
}
