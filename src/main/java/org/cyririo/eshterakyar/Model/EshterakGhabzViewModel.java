/*
 * Holds one receipt row together with its related person, street, state and payment details. It
 * has no constructor, so callers fill the public fields one by one, and any field left unset stays
 * 0 or null.
 */
package org.cyririo.eshterakyar.Model;

public class EshterakGhabzViewModel {
    public long  EshterakGhabzId;
            public long Amount;
            public int EshterakGhabzStateId;
            public String EshterakGhabzStateName;
            /**
             * Dates are kept as plain strings and are never parsed here. Ordering or comparing
             * them depends on the text format the caller supplies.
             */
            public String Date;
            public long EshterakId;
            public int Year;
            public int GhabzTypeId;
            public String GhabzTypeName;
            public long PersonId;
            public String Name;
            public String Family;
            public String VosoolKonandeh;
            public String VosoolDate;
            public int MonthTypeId;
            public String MonthTypeName;
            public int PardakhtTypeId;
            public String PardakhtTypeName;
            public int MamorId;
            public String MamorFullName;
            public int Radif;
            public int StreetId;
            public String StreetName;
            public String Address;
            /**
             * StreetRadif is a double here but a nullable Double in the list models. Copying a
             * null Double into this field therefore throws a NullPointerException on unboxing.
             */
            public double StreetRadif;
            public String Tell;
            public String Mobile;
            public String EbtalDate;
            public String Babat;
            public String Cmnt;
}
