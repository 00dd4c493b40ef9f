/*
 * Holds the editable fields of one subscription. It has no constructor, so unset fields stay 0 or
 * null.
 */
package org.cyririo.eshterakyar.Model;

import java.util.Date;

public class EshterakViewModel {
    public long EshterakId;
    public int Year;
    public int GhabzTypeId;
    public String GhabzTypeName;
    public String  Ehdakonandeh ;
    public int  StreetId;
    /**
     * StreetRadif is a float here, while other models use double or Double.
     */
    public float  StreetRadif;
    public   String  Comment;
    /**
     * This is the only shown model that stores its date as java.util.Date instead of a String.
     */
    public Date  SabtDate;

    public String  Phone;
    public String  Mobile;
    public String  Address;
    public int  MamorSabtId;
    public long PersonId;
    public long Amount;
}
