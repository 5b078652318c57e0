/*
 * Inflates the language screen's layout and holds its root, a highlight view, the language
 * RecyclerView and the done button, each found by id once when the binding is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;

import dev.ai.generator.art.R;

/** View binding over layout/language_activity.xml. */
public final class LanguageActivityBinding {
    public final View root;
    public final View highlightView;
    public final RecyclerView languageList;
    public final Button doneButton;

    private LanguageActivityBinding(View root) {
        this.root = root;
        this.highlightView = root.findViewById(R.id.highlightView);
        this.languageList = root.findViewById(R.id.languageList);
        this.doneButton = root.findViewById(R.id.doneButton);
    }

    public static LanguageActivityBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no container layout params and is attached to nothing.
        return inflate(inflater, null, false);
    }

    public static LanguageActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.language_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LanguageActivityBinding(root);
    }
}
