/*
 * Represents a receipt state with an id, a name and a selection flag. The id and name are both
 * public fields with getters. The flag is private and only changes through setSelected.
 */
package org.cyririo.eshterakyar.Model;

public class GhabzStateViewModel {
    public int GhabzStateId;
    public String getGhabzStateName() {
        return GhabzStateName;
    }

    public String GhabzStateName;
    public GhabzStateViewModel(int ghabzStateId, String ghabzStateName) {
        GhabzStateId = ghabzStateId;
        GhabzStateName = ghabzStateName;
    }
    /**
     * Starts false, because the constructor does not set it.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getGhabzStateId() {
        return GhabzStateId;
    }

}
