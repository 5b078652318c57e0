/*
 * Inflates the newer settings layout, whose root is a ConstraintLayout, and keeps the version text
 * and nine row text views, found by id once at construction, for the settings screen to fill and
 * wire up.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dev.ai.generator.art.R;

/** View binding over layout/fragment_settings_new.xml. */
public final class FragmentSettingsNewBinding {
    public final ConstraintLayout root;
    public final TextView versionText;
    public final TextView firstRow;
    public final TextView premiumRow;
    public final TextView languageRow;
    public final TextView fourthRow;
    public final TextView fifthRow;
    public final TextView sixthRow;
    public final TextView seventhRow;
    public final TextView eighthRow;
    public final TextView ninthRow;

    private FragmentSettingsNewBinding(View root) {
        // Throws ClassCastException unless the layout's root element is a ConstraintLayout.
        this.root = (ConstraintLayout) root;
        this.versionText = root.findViewById(R.id.versionText);
        this.firstRow = root.findViewById(R.id.firstRow);
        this.premiumRow = root.findViewById(R.id.premiumRow);
        this.languageRow = root.findViewById(R.id.languageRow);
        this.fourthRow = root.findViewById(R.id.fourthRow);
        this.fifthRow = root.findViewById(R.id.fifthRow);
        this.sixthRow = root.findViewById(R.id.sixthRow);
        this.seventhRow = root.findViewById(R.id.seventhRow);
        this.eighthRow = root.findViewById(R.id.eighthRow);
        this.ninthRow = root.findViewById(R.id.ninthRow);
    }

    public static FragmentSettingsNewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used only for the root's layout params; the root is added to it below only
        // when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_settings_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentSettingsNewBinding(root);
    }
}
