/*
 * Pairs a receipt type id with its display name.
 */
package org.cyririo.eshterakyar.Model;

public class GhabzTypeViewModel {
    public int GhabzTypeId;
    public String GhabzTypeName;
    public GhabzTypeViewModel(int ghabzTypeId,String ghabzTypeName) {
        GhabzTypeId = ghabzTypeId;
        GhabzTypeName = ghabzTypeName;

    }
}
