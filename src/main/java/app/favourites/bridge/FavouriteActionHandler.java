package app.favourites.bridge;

import androidx.lifecycle.d0_2;

import dev.ai.generator.art.ui.favourites.FavouritesActivity;
import dev.ai.generator.art.ui.history.HistoryFragment;
import dev.ai.generator.art.ui.home.HomeFragment;

import Q5.Unit;
import d6.Function2;
import e6.Lambda;
import o6.C_2;
import o6.K_2;
import o6.e0_2;
import o6.o0_2;
import t5.ImageMessage;

/**
 * Two-argument callback: modes 0 to 2 handle "fav"/"remove-fav" actions from the web bridge
 * of the favourites, history and home screens; any other mode is the flow context check
 * that counts context elements and rejects emissions from a foreign coroutine.
 */
public final class FavouriteActionHandler extends Lambda implements Function2 {
    public final int mode;
    public final Object target;

    public FavouriteActionHandler(Object target, int mode) {
        super(2);
        this.mode = mode;
        this.target = target;
    }

    /**
     * Modes 0 to 2 take an action and a base64 string. The default mode takes a running count and
     * a context element and returns the new count.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        e0_2 emissionParent = null;
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                String action = (String) obj;
                String base64ImageString = (String) obj2;
                FavouritesActivity favouritesActivity = (FavouritesActivity) target;
                // A null action throws NullPointerException. Any action other than fav or
                // remove-fav is ignored.
                if (action.equals("fav")) {
                    FavouritesViewModel viewModel = favouritesActivity.getViewModel();
                    ImageMessage imageMessage = new ImageMessage(base64ImageString, null);
                    // Only the favourites screen adds through AddFavouriteCoroutine. The history
                    // and home screens call addFavourite directly.
                    C_2.s(d0_2.i(viewModel), K_2.b, new AddFavouriteCoroutine(viewModel, imageMessage, null), 2);
                } else if (action.equals("remove-fav")) {
                    // Removal is keyed by the same base64 string the page sent.
                    favouritesActivity.getViewModel().removeFavourite(base64ImageString);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String action = (String) obj;
                String base64ImageString = (String) obj2;
                HistoryFragment historyFragment = (HistoryFragment) target;
                if (action.equals("fav")) {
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
                int count = ((Number) obj).intValue();
                U5.i_2 element = (U5.i_2) obj2;
                U5.j key = element.getKey();
                // collectElement is what target holds under the same key, and it is compared with
                // the emitting element below.
                U5.i_2 collectElement = ((s6.o_2) target).b.i(key);
                if (key == o6.z_2.b) {
                    e0_2 collectJob = (e0_2) collectElement;
                    e0_2 job = (e0_2) element;
                    // Walk up through scope coroutines to the job that actually emits
                    while (job != null) {
                        if (job == collectJob || !(job instanceof t6.s_2)) {
                            emissionParent = job;
                            break;
                        }
                        o0_2 jobSupport = (o0_2) job;
                        // A job without a parent handle ends the walk with emissionParent null,
                        // which fails the check unless collectJob is null too.
                        o6.o_2 parentHandle = (o6.o_2) o0_2.b.get(jobSupport);
                        if (parentHandle != null) {
                            job = parentHandle.getParent();
                            continue;
                        }
                        job = null;
                    }
                    if (emissionParent != collectJob) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                .toString());
                    }
                    // The job key adds to the count only when the collector has a job.
                    return collectJob != null ? count + 1 : count;
                }
                // Any other element must be the very same instance. A mismatch returns
                // Integer.MIN_VALUE, and later elements add only 1 each, so the total stays
                // negative.
                return element != collectElement ? Integer.MIN_VALUE : count + 1;
            }
        }
    }
}
