/*
 * Pairs a pre-name id with its text.
 */
package org.cyririo.eshterakyar.Model;

public class PreNameViewModel {
    public int PreNameId;
    public String PreNameText;

    public PreNameViewModel(int preNameId,String preNameText){
        PreNameId=preNameId;
        PreNameText=preNameText;
    }
}
