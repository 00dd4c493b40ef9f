/*
 * Groups a person's phone numbers, fax and addresses as public string fields. It has no
 * constructor, so unset fields stay null.
 */
package org.cyririo.eshterakyar.Model;

public class PersonContactInfo {
     public String Tell;
     public String Mobile;
     public String Mobile2;
     public String HomeTell;
     public String OfficeTell;
     public String Fax;
     public String Address;
     public String HomeAddr;
     public String OfficeAddr;
}
