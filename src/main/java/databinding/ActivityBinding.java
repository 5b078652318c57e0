/*
 * Inflates the activity layout without a parent and looks up its views once, so screens read
 * fields instead of calling findViewById again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dev.ai.generator.art.R;

/** View binding over layout/activity.xml. */
public final class ActivityBinding {
    public final View root;
    public final ViewGroup container;
    public final FragmentContainerView navHostContainer;
    public final BottomNavigationView bottomNavigation;

    private ActivityBinding(View root) {
        this.root = root;
        // The layout's root is cast to ViewGroup; a root of another view type fails here with
        // ClassCastException.
        this.container = (ViewGroup) root;
        this.navHostContainer = root.findViewById(R.id.navHostContainer);
        this.bottomNavigation = root.findViewById(R.id.bottomNavigation);
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        // With a null parent, the XML's layout_ attributes give the root no layout params.
        return new ActivityBinding(inflater.inflate(R.layout.activity, null, false));
    }
}
