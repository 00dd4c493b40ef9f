/*
 * Holds a street's id and name together with a flag telling whether it is active.
 */
package org.cyririo.eshterakyar.Model;

public class StreetViewModel {
    public int StreetId;
    public String StreetName;
    public boolean Active;

    public StreetViewModel(int streetId, String streetName,boolean active) {
        StreetId = streetId;
        StreetName = streetName;
        Active=active;
    }
}
