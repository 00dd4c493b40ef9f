/*
 * Links a person id to one labelled mobile number.
 */
package org.cyririo.eshterakyar.Model;

public class PersonMobileViewModel {
    public long PersonId;
    public String MobileName;
    public String Mobile;

    public PersonMobileViewModel(long personId, String mobileName,String mobile) {
        PersonId = personId;
        MobileName = mobileName;
        Mobile = mobile;
    }
}
