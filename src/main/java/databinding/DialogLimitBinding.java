/*
 * Inflates the dialog_limit layout with no parent and keeps its premium image and close button.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import dev.ai.generator.art.R;

/** View binding over layout/dialog_limit.xml. */
public final class DialogLimitBinding {
    public final View root;
    public final ImageView ivPremium;
    public final Button btnClose;

    private DialogLimitBinding(View root) {
        this.root = root;
        this.ivPremium = root.findViewById(R.id.ivPremium);
        // A missing id gives null here rather than failing, so a layout change shows up only when
        // the field is used.
        this.btnClose = root.findViewById(R.id.btnClose);
    }

    public static DialogLimitBinding inflate(LayoutInflater inflater) {
        return new DialogLimitBinding(inflater.inflate(R.layout.dialog_limit, null, false));
    }
}
