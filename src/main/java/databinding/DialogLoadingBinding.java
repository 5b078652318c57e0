/*
 * Inflates the dialog_loading layout detached and keeps its confirm and cancel buttons, found once
 * by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import dev.ai.generator.art.R;

/** View binding over layout/dialog_loading.xml. */
public final class DialogLoadingBinding {
    public final View root;
    public final Button btnConfirm;
    public final Button btnCancel;

    private DialogLoadingBinding(View root) {
        this.root = root;
        this.btnConfirm = root.findViewById(R.id.btnConfirm);
        this.btnCancel = root.findViewById(R.id.btnCancel);
    }

    /**
     * Each call inflates a fresh view tree, so every binding owns its own buttons.
     */
    public static DialogLoadingBinding inflate(LayoutInflater inflater) {
        return new DialogLoadingBinding(inflater.inflate(R.layout.dialog_loading, null, false));
    }
}
