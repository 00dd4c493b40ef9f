/*
 * Holds one person row for a list: id, identity fields and all contact strings, set together by
 * one constructor.
 */
package org.cyririo.eshterakyar.Model;

public class PersonListViewModel {
     public long PersonId;
     public  String Name;
    public String Family;
    public String NationalCode;
    public String FatherName;
     public String Job;
     public String Tell;
     public String Mobile;
     public String Mobile2;
     public String HomeTell;
     public String OfficeTell;
     public String Fax;
     public String Address;
     public String HomeAddr;
     public String OfficeAddr;

    /**
     * After the long id come fourteen String arguments in a fixed order. Swapping two of them,
     * such as tell and mobile, compiles and stores each value in the wrong field.
     */
    public PersonListViewModel(long personId,  String name, String family, String nationalCode, String fatherName, String job, String tell, String mobile, String mobile2, String homeTell, String officeTell, String fax, String address, String homeAddr, String officeAddr) {
        PersonId = personId;
        Name = name;
        Family = family;
        NationalCode = nationalCode;
        FatherName = fatherName;
        Job = job;
        Tell = tell;
        Mobile = mobile;
        Mobile2 = mobile2;
        HomeTell = homeTell;
        OfficeTell = officeTell;
        Fax = fax;
        Address = address;
        HomeAddr = homeAddr;
        OfficeAddr = officeAddr;
    }
}
