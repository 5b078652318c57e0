/*
 * Inflates the dialog_custom layout with no parent and keeps its positive and negative buttons,
 * found once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dev.ai.generator.art.R;

/** View binding over layout/dialog_custom.xml. */
public final class DialogCustomBinding {
    public final View root;
    public final Button positiveButton;
    public final Button negativeButton;

    private DialogCustomBinding(View root) {
        this.root = root;
        this.positiveButton = root.findViewById(R.id.positiveButton);
        this.negativeButton = root.findViewById(R.id.negativeButton);
    }

    public static DialogCustomBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from its layout_ attributes until a
        // dialog or parent adds it.
        return new DialogCustomBinding(inflater.inflate(R.layout.dialog_custom, null, false));
    }
}
