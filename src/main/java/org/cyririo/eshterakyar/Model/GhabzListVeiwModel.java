/*
 * Holds one row of a receipt list, combining receipt, subscription, person, street and contact
 * data. A single positional constructor fills all eighteen public fields.
 */
package org.cyririo.eshterakyar.Model;

public class GhabzListVeiwModel {
    public long EshterakGhabzId;
    public long EshterakId;
    public long PersonId;
    /**
     * Radif and GhabzRadif are two separate int positions that come from different constructor
     * arguments.
     */
    public  int Radif;
    public  String GhabzTypeName;
    public  String MonthTypeName;
    public int EshterakGhabzStateId;
    public  String GhabzStateName;
    public String Ehdakonandeh ;
    public long Amount;
    public int StreetId;
    /**
     * Boxed Double, so this field may be null when the street position is absent.
     */
    public Double StreetRadif;
    public String Tell;
    public String Mobile;
    public String Address;
    public String Babat;
    public int Year;
    public int GhabzRadif;

    /**
     * The arguments are positional. radif and ghabzRadif are both int, as are
     * eshterakGhabzStateId, streetId and year, so passing them in the wrong order compiles and
     * stores wrong values.
     */
    public GhabzListVeiwModel(long eshterakGhabzId, long eshterakId, long personId, int radif, String ghabzTypeName, String monthTypeName, int eshterakGhabzStateId, String ghabzStateName, String ehdakonandeh, long amount, int streetId, Double streetRadif, String tell, String mobile, String address, String babat, int year, int ghabzRadif) {
        EshterakGhabzId = eshterakGhabzId;
        EshterakId = eshterakId;
        PersonId = personId;
        Radif = radif;
        GhabzTypeName = ghabzTypeName;
        MonthTypeName = monthTypeName;
        EshterakGhabzStateId = eshterakGhabzStateId;
        GhabzStateName = ghabzStateName;
        Ehdakonandeh = ehdakonandeh;
        Amount = amount;
        StreetId = streetId;
        StreetRadif = streetRadif;
        Tell = tell;
        Mobile = mobile;
        Address = address;
        Babat = babat;
        Year = year;
        GhabzRadif = ghabzRadif;

    }
}
