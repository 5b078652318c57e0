/*
 * Routes clicks from several unrelated screens through one listener: the kind fixed at
 * construction picks a branch in onClick, and that branch casts payload and host to the types it
 * expects. Kinds 1, 3, 7, 8 and every kind outside 0 to 9 share one pattern. They call
 * InterstitialAd2.show, then either dismiss the dialog when the host's view model has
 * keepScreenOpen set or close the screen, printing and swallowing any exception. Kinds 2 and 5
 * hand the holder's bound item to the adapter's onItemClick callback. Kinds 4 and 9 run an action
 * and then dismiss the dialog, kind 0 returns to MainActivity, and kind 6 retries the onboarding
 * page load.
 */
package app.accountdeletion;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import ads.InterstitialAd2;
import common.ImageMessage;
import favourites.FavouriteViewHolder;
import favourites.FavouritesAction;
import favourites.FavouritesAdapter;
import language.LanguageAdapter;
import language.LanguageViewHolder;

import dev.ai.generator.art.data.model.LanguageListModel;
import dev.ai.generator.art.ui.deleteaccount.DeleteAccountActivity;
import dev.ai.generator.art.ui.explore.ExploreFragment;
import dev.ai.generator.art.ui.history.HistoryFragment;
import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity;
import dev.ai.generator.art.ui.premium.PremiumActivity;
import dev.ai.generator.art.ui.premium.PremiumNewActivity;
import dev.ai.generator.art.ui.pushnotisidebyside.PushNotiSideBySideActivity;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

// Shared click listener; kind selects which screen's action runs.
public final class ClickHandler implements View.OnClickListener {
    /**
     * Fixed for the listener's lifetime; values 0 to 9 have their own branch and every other value
     * reaches the default branch.
     */
    public final int kind;
    /**
     * Its type depends on kind. It is the adapter for kinds 2 and 5 and the AlertDialog for every
     * other kind.
     */
    public final Object payload;
    /**
     * The object the branch acts on: the activity or fragment for kinds 0, 1, 3, 6, 7, 8 and the
     * default, the view holder for kinds 2 and 5, and a FavouritesAction for kinds 4 and 9. A host
     * of the wrong type fails with ClassCastException on the first click, not at construction.
     */
    public final Object host;

    /**
     * Takes kind first; the only form that fits kinds 2 and 5, whose payload is an adapter.
     */
    public ClickHandler(int kind, Object payload, Object host) {
        this.kind = kind;
        this.payload = payload;
        this.host = host;
    }

    /**
     * Stores the dialog as payload, so this form fits only kinds whose branch casts payload to
     * AlertDialog.
     */
    public ClickHandler(Object host, AlertDialog dialog, int kind) {
        // Fills the same three fields as the other constructor; only the argument order differs.
        this.kind = kind;
        this.host = host;
        this.payload = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DeleteAccountActivity deleteAccountActivity = (DeleteAccountActivity) host;
                // The interstitial call runs before the dialog closes and the navigation starts,
                // and no try here catches an exception from these steps.
                InterstitialAd2.show();
                ((AlertDialog) payload).dismiss();
                Intent intent = new Intent(deleteAccountActivity, MainActivity.class);
                // An existing MainActivity in the task is brought forward and the screens above it,
                // including this one, are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                deleteAccountActivity.startActivity(intent);
                return;
            case 1:
                ExploreFragment exploreFragment = (ExploreFragment) host;
                // The outer try covers the ad call, the view model read and requireActivity, which
                // throws IllegalStateException when the fragment is not attached; any failure is
                // printed and the click is dropped.
                try {
                    InterstitialAd2.show();
                    // When keepScreenOpen is true only the dialog closes and the user stays on the
                    // screen; otherwise the whole host activity finishes.
                    if (exploreFragment.getViewModel().keepScreenOpen) {
                        AlertDialog exploreDialog = (AlertDialog) payload;
                        try {
                            exploreDialog.dismiss();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    exploreFragment.requireActivity().finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                FavouritesAdapter favouritesAdapter = (FavouritesAdapter) payload;
                FavouriteViewHolder favouriteViewHolder = (FavouriteViewHolder) host;
                // A null item means the holder was never bound to a list entry.
                ImageMessage imageMessage = favouriteViewHolder.item;
                if (imageMessage != null) {
                    favouritesAdapter.onItemClick.invoke(imageMessage);
                    return;
                } else {
                    // This Kotlin helper always throws, so the throw null after it is never
                    // reached.
                    Intrinsics.throwUninitializedPropertyAccessException("item");
                    throw null;
                }
            // Same flow as kind 1, using the history fragment's view model and activity.
            case 3:
                HistoryFragment historyFragment = (HistoryFragment) host;
                try {
                    InterstitialAd2.show();
                    if (historyFragment.getViewModel().keepScreenOpen) {
                        AlertDialog historyDialog = (AlertDialog) payload;
                        try {
                            historyDialog.dismiss();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    historyFragment.requireActivity().finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                FavouritesAction action = (FavouritesAction) host;
                // The action runs before the dismiss, so if perform throws, the dialog stays open
                // and the exception leaves onClick.
                action.perform();
                ((AlertDialog) payload).dismiss();
                return;
            case 5:
                // Mirrors kind 2 for the language list: an unbound holder throws instead of
                // invoking the callback.
                LanguageAdapter languageAdapter = (LanguageAdapter) payload;
                LanguageViewHolder languageViewHolder = (LanguageViewHolder) host;
                LanguageListModel languageListModel = languageViewHolder.item;
                if (languageListModel != null) {
                    languageAdapter.onItemClick.invoke(languageListModel);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("item");
                    throw null;
                }
            case 6:
                AlertDialog dialog = (AlertDialog) payload;
                NewOnboardingActivity onboardingActivity = (NewOnboardingActivity) host;
                // The dialog closes first, so it is gone on both the online and the offline path.
                dialog.dismiss();
                // Online: reload onboardingActivity.url in the activity's WebView. Offline: build
                // a dialog around that same WebView and URL, shown only when createOfflineDialog
                // returns non-null.
                if (NewOnboardingActivity.isOnline(onboardingActivity)) {
                    Log.d("OnlineCheck", "phone is online");
                    onboardingActivity.getWebView().loadUrl(onboardingActivity.url);
                    return;
                } else {
                    Log.d("OnlineCheck", "phone is offline");
                    Dialog offlineDialog = onboardingActivity.createOfflineDialog(onboardingActivity, onboardingActivity.getWebView(), onboardingActivity.url);
                    if (offlineDialog != null) {
                        offlineDialog.show();
                    }
                    return;
                }
            case 7:
                // Same pattern as kinds 1 and 3, but the host is itself the activity, so finish is
                // called on it directly.
                PremiumActivity premiumActivity = (PremiumActivity) host;
                try {
                    InterstitialAd2.show();
                    if (premiumActivity.getViewModel().keepScreenOpen) {
                        AlertDialog premiumDialog = (AlertDialog) payload;
                        try {
                            premiumDialog.dismiss();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    premiumActivity.finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 8:
                PremiumNewActivity premiumNewActivity = (PremiumNewActivity) host;
                try {
                    InterstitialAd2.show();
                    if (premiumNewActivity.getViewModel().keepScreenOpen) {
                        AlertDialog premiumNewDialog = (AlertDialog) payload;
                        try {
                            premiumNewDialog.dismiss();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    premiumNewActivity.finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 9:
                FavouritesAction pendingAction = (FavouritesAction) host;
                // Identical to kind 4: the action runs before the dialog is dismissed.
                pendingAction.perform();
                ((AlertDialog) payload).dismiss();
                return;
            default:
                // Any kind outside 0 to 9 lands here, and this cast sits outside the try, so a
                // host of another type throws ClassCastException out of onClick.
                PushNotiSideBySideActivity pushNotiActivity = (PushNotiSideBySideActivity) host;
                try {
                    InterstitialAd2.show();
                    if (pushNotiActivity.getViewModel().keepScreenOpen) {
                        AlertDialog pushNotiDialog = (AlertDialog) payload;
                        try {
                            pushNotiDialog.dismiss();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    pushNotiActivity.finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
