/*
 * Holds one row of a subscription list with person, street, contact and amount data. All fields
 * are set through a single constructor and stay public afterwards.
 */
package org.cyririo.eshterakyar.Model;

public class EshterakListViewModel {
    public long EshterakId;
    public long PersonId;
    public  String PersonFullName;
    public  String GhabzTypeName;
    public  String EhdaKonandeh;
    public  String StreetName;
    public int StreetId;
    /**
     * As a boxed Double this field can hold null when no street position is known.
     */
    public Double StreetRadif;
    public String Tell;
    public String Mobile;
    public long Amount;
    public String Address ;
    public boolean Hazf;

    /**
     * eshterakId comes before personId, and both are long, so swapping them compiles silently and
     * mislinks the row.
     */
    public EshterakListViewModel(long eshterakId,  long personId, String personFullName, String ghabzTypeName, String ehdaKonandeh, String streetName, int streetId,Double streetRadif, String tell, String mobile, long amount, String address,boolean hazf) {
        PersonId = personId;
        EshterakId = eshterakId;
        PersonFullName = personFullName;
        GhabzTypeName = ghabzTypeName;
        EhdaKonandeh = ehdaKonandeh;
        StreetName = streetName;
        StreetId = streetId;
        StreetRadif = streetRadif;
        Tell = tell;
        Mobile = mobile;
        Amount = amount;
        Address = address;
        Hazf=hazf;

    }

}
