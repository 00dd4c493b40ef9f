/*
 * Holds one labelled address: a display name paired with its address text, both public and freely
 * reassignable.
 */
package org.cyririo.eshterakyar.Model;

public class AddressListViewModel {
    public String AddressName;
    public String Address;

    public AddressListViewModel(String addressName,String address) {
        this.AddressName = addressName;
        this.Address = address;
    }
}
