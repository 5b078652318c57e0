/*
 * Handles two-argument callbacks and picks its branch by mode. Modes 0, 1 and 2 take an action
 * string and a base64 image string. For "fav" or "remove-fav" they add or remove a favourite
 * through the view model of the screen held in target, and ignore any other action. Any other mode
 * is one step of a fold over a coroutine context. It takes a running count and one element,
 * compares that element with the element under the same key in the SafeCollector's collectContext,
 * and for the Job key walks up the job tree. Each mode casts target and both arguments to the
 * types it needs, so a mismatch throws ClassCastException.
 */
package app.favourites.bridge;

import androidx.lifecycle.ViewModelKt;

import dev.ai.generator.art.ui.favourites.FavouritesActivity;
import dev.ai.generator.art.ui.history.HistoryFragment;
import dev.ai.generator.art.ui.home.HomeFragment;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.internal.ScopeCoroutine;
import common.ImageMessage;

/**
 * Two-argument callback: modes 0 to 2 handle "fav"/"remove-fav" actions from the web bridge
 * of the favourites, history and home screens; any other mode is the flow context check
 * that counts context elements and rejects emissions from a foreign coroutine.
 */
public final class FavouriteActionHandler extends Lambda implements Function2 {
    /**
     * Set once in the constructor; target must match it: FavouritesActivity for 0, HistoryFragment
     * for 1, HomeFragment for 2, SafeCollector for any other value.
     */
    public final int mode;
    public final Object target;

    public FavouriteActionHandler(Object target, int mode) {
        super(2);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Stays null unless the job walk in the default branch finds a stopping job; the other
        // modes never read it.
        Job emissionParent = null;
        switch (this.mode) {
            case 0: {
                String action = (String) obj;
                String base64ImageString = (String) obj2;
                FavouritesActivity favouritesActivity = (FavouritesActivity) target;
                // A null action throws NullPointerException here; an unknown action falls through
                // and only returns Unit.
                if (action.equals("fav")) {
                    FavouritesViewModel viewModel = favouritesActivity.getViewModel();
                    ImageMessage imageMessage = new ImageMessage(base64ImageString, null);
                    // The add is launched on the view model's scope with the IO dispatcher, so
                    // invoke returns before AddFavouriteCoroutine has stored anything.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new AddFavouriteCoroutine(viewModel, imageMessage, null));
                } else if (action.equals("remove-fav")) {
                    favouritesActivity.getViewModel().removeFavourite(base64ImageString);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String action = (String) obj;
                String base64ImageString = (String) obj2;
                HistoryFragment historyFragment = (HistoryFragment) target;
                if (action.equals("fav")) {
                    // Modes 1 and 2 hand the add to the view model's own addFavourite, passing the
                    // image string with a null second ImageMessage argument.
                    historyFragment.getViewModel().addFavourite(new ImageMessage(base64ImageString, null));
                } else if (action.equals("remove-fav")) {
                    historyFragment.getViewModel().removeFavourite(base64ImageString);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                String action = (String) obj;
                String base64ImageString = (String) obj2;
                HomeFragment homeFragment = (HomeFragment) target;
                if (action.equals("fav")) {
                    homeFragment.getViewModel().addFavourite(new ImageMessage(base64ImageString, null));
                } else if (action.equals("remove-fav")) {
                    homeFragment.getViewModel().removeFavourite(base64ImageString);
                }
                return Unit.INSTANCE;
            }
            default: {
                // count is the fold accumulator so far; element is the context element being
                // visited.
                int count = ((Number) obj).intValue();
                CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                CoroutineContext.Key key = element.getKey();
                // The element under the same key in the collector's context, or null when that
                // context has no such key.
                CoroutineContext.Element collectElement = ((SafeCollector) target).collectContext.get(key);
                if (key == Job.Key) {
                    Job collectJob = (Job) collectElement;
                    Job job = (Job) element;
                    // Walk up through scope coroutines to the job that actually emits
                    while (job != null) {
                        // Scope coroutines are stepped over, so an emission from inside a
                        // coroutineScope block still resolves to the collector's job; the walk
                        // stops at the collecting job or at the first job that is not a
                        // ScopeCoroutine.
                        if (job == collectJob || !(job instanceof ScopeCoroutine)) {
                            emissionParent = job;
                            break;
                        }
                        JobSupport jobSupport = (JobSupport) job;
                        ChildHandle parentHandle = (ChildHandle) jobSupport.getParentHandle$kotlinx_coroutines_core();
                        if (parentHandle != null) {
                            // A job without a parent handle ends the walk with null.
                            job = parentHandle.getParent();
                            continue;
                        }
                        job = null;
                    }
                    // Example: emitting from a job started by launch inside the collector stops
                    // the walk at that launched job, which differs from collectJob, so this
                    // throws.
                    if (emissionParent != collectJob) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                .toString());
                    }
                    // The count grows by one only when the collector has a job.
                    return collectJob != null ? count + 1 : count;
                }
                // Any other key passes only if it is the very same element object, adding one; a
                // mismatch returns Integer.MIN_VALUE instead of a count.
                return element != collectElement ? Integer.MIN_VALUE : count + 1;
            }
        }
    }
}
