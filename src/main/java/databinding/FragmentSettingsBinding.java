/*
 * Inflates the settings layout and exposes its root and the text views of the version line and
 * eight rows, each looked up by id once in the constructor, so screens set texts and click
 * listeners on the fields directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.ai.generator.art.R;

/** View binding over layout/fragment_settings.xml. */
public final class FragmentSettingsBinding {
    public final RelativeLayout root;
    public final TextView versionText;
    public final TextView premiumRow;
    public final TextView languageRow;
    public final TextView thirdRow;
    public final TextView fourthRow;
    public final TextView fifthRow;
    public final TextView sixthRow;
    public final TextView seventhRow;
    public final TextView eighthRow;

    private FragmentSettingsBinding(View root) {
        // The cast requires the layout's root to be a RelativeLayout; any other root type throws
        // ClassCastException here.
        this.root = (RelativeLayout) root;
        // findViewById yields null for an id the layout lacks, so a field can be null rather than
        // failing here.
        this.versionText = root.findViewById(R.id.versionText);
        this.premiumRow = root.findViewById(R.id.premiumRow);
        this.languageRow = root.findViewById(R.id.languageRow);
        this.thirdRow = root.findViewById(R.id.thirdRow);
        this.fourthRow = root.findViewById(R.id.fourthRow);
        this.fifthRow = root.findViewById(R.id.fifthRow);
        this.sixthRow = root.findViewById(R.id.sixthRow);
        this.seventhRow = root.findViewById(R.id.seventhRow);
        this.eighthRow = root.findViewById(R.id.eighthRow);
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentSettingsBinding(root);
    }
}
