/*
 * Pairs a post-name id with its text.
 */
package org.cyririo.eshterakyar.Model;

public class PostNameViewModel {
    public int PostNameId;
    public String PostNameText;

    public PostNameViewModel(int postNameId,String postNameText){
        PostNameId=postNameId;
        PostNameText=postNameText;
    }
}
