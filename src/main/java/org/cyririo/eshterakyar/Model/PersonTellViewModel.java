/*
 * Links a person id to one labelled phone number.
 */
package org.cyririo.eshterakyar.Model;

public class PersonTellViewModel {
    public long PersonId;
    public String TellName ;
    public String Tell;

    public PersonTellViewModel(long personId,String tellName, String tell) {
        PersonId = personId;
        TellName = tellName;
        Tell = tell;
    }
}
