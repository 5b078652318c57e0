/*
 * Inflates the dialog layout and keeps its positive and negative buttons. The one-argument inflate
 * goes through the three-argument one with no parent and no attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dev.ai.generator.art.R;

/** View binding over layout/dialog.xml. */
public final class DialogBinding {
    public final View root;
    public final Button positiveButton;
    public final Button negativeButton;

    private DialogBinding(View root) {
        this.root = root;
        this.positiveButton = root.findViewById(R.id.positiveButton);
        this.negativeButton = root.findViewById(R.id.negativeButton);
    }

    public static DialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog, parent, false);
        // attachToParent with a null parent would throw at addView; the short form passes false,
        // so it never reaches this.
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogBinding(root);
    }
}
