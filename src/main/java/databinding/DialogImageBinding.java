/*
 * Inflates the dialog_image layout detached and keeps its image, title, confirm and cancel views,
 * each looked up once by id when the binding is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ai.generator.art.R;

/** View binding over layout/dialog_image.xml. */
public final class DialogImageBinding {
    public final View root;
    public final ImageView ivImage;
    public final TextView tvTitle;
    public final Button btnConfirm;
    public final Button btnCancel;

    /**
     * Private, so bindings are made only through inflate, and every field belongs to a freshly
     * inflated root.
     */
    private DialogImageBinding(View root) {
        this.root = root;
        this.ivImage = root.findViewById(R.id.ivImage);
        this.tvTitle = root.findViewById(R.id.tvTitle);
        this.btnConfirm = root.findViewById(R.id.btnConfirm);
        this.btnCancel = root.findViewById(R.id.btnCancel);
    }

    public static DialogImageBinding inflate(LayoutInflater inflater) {
        return new DialogImageBinding(inflater.inflate(R.layout.dialog_image, null, false));
    }
}
