package org.cyririo.eshterakyar.Storage;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the officer's own streets, as GetInfoFromServer last fetched them.
 */
public class StreetIdStorage {
    private static final Set<Integer> STREET_IDS = new HashSet<>();

    public static boolean contains(int streetId) {
        return STREET_IDS.contains(streetId);
    }

    public static void setAll(Collection<Integer> streetIds) {
        STREET_IDS.clear();
        STREET_IDS.addAll(streetIds);
    }
}
