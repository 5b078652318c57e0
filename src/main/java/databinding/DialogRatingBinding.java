/*
 * Inflates the dialog_rating layout with no parent and keeps its positive and negative buttons,
 * found once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dev.ai.generator.art.R;

/** View binding over layout/dialog_rating.xml. */
public final class DialogRatingBinding {
    public final View root;
    public final Button positiveButton;
    public final Button negativeButton;

    /**
     * The lookups run once here; findViewById searches the whole inflated tree, so the buttons may
     * sit at any depth.
     */
    private DialogRatingBinding(View root) {
        this.root = root;
        this.positiveButton = root.findViewById(R.id.positiveButton);
        this.negativeButton = root.findViewById(R.id.negativeButton);
    }

    public static DialogRatingBinding inflate(LayoutInflater inflater) {
        return new DialogRatingBinding(inflater.inflate(R.layout.dialog_rating, null, false));
    }
}
