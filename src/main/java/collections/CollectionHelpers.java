package collections;

import java.util.Collection;

/**
 * Collection helpers for the Java classes, as Kotlin's own extensions behave.
 */
public final class CollectionHelpers {

    private CollectionHelpers() {
    }

    /** Like Kotlin's contains: a null element is looked for like any other. */
    public static boolean contains(Collection<?> collection, Object element) {
        return collection.contains(element);
    }
}
