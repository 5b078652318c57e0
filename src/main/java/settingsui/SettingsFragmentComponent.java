package settingsui;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;

/**
 * SettingsFragment's injector in the fragment component (what Hilt generates as
 * SettingsFragment_GeneratedInjector); the fragment has nothing injected.
 */
@EntryPoint
@InstallIn(FragmentComponent.class)
public interface SettingsFragmentComponent {
}
