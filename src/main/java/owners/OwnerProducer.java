package owners;

import kotlin.jvm.functions.Function0;

/**
 * The view-model owner of a settings fragment: kinds 6 and 8 give the fragment itself, kinds 7
 * and 9 ask the wrapped producer (for the lazy owner).
 */
public final class OwnerProducer implements Function0 {
    private final Object target;
    private final int kind;

    public OwnerProducer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // For these kinds, target must be a Function0, or the cast throws.
        if (kind == 7 || kind == 9) {
            return ((Function0) target).invoke();
        }
        return target;
    }
}
