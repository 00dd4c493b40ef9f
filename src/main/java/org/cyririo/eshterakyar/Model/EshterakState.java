/*
 * Pairs a boolean value with a display name, for example a state flag together with its label.
 */
package org.cyririo.eshterakyar.Model;

public class EshterakState {
    public EshterakState(boolean value, String name) {
        Value = value;
        Name = name;
    }

    public String Name;
    public boolean Value;

}
