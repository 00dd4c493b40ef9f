/*
 * Holds a person's full editable record, including identity, prefix and post ids, flags and
 * contact data. It has no constructor, so unset fields stay 0, false or null.
 */
package org.cyririo.eshterakyar.Model;

public class PersonViewModel {
    public long PersonId;
    public String NationalCode;
    public int PreNameId;
    public  String Name;
    public String Family;
    public String FatherName ;
    /**
     * Sex and Married are plain booleans, so an unset value reads as false rather than as unknown.
     */
    public boolean Sex;
    public boolean Married;
    /**
     * BirthDate is kept as text and is not parsed or validated here.
     */
    public String BirthDate;
    public String IdCertNo;
    public String Job ;
    public int PostNameId;
    public  String Comment;
    public String Tell;
    public String Mobile;
    public String Mobile2;
    public String HomeTell;
    public String OfficeTell;
    public String Fax;
    public String Address;
    public String HomeAddr ;
    public String OfficeAddr;
    public int BranchId;
}
