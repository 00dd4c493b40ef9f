/*
 * Pairs a month type id with its name, plus a check flag.
 */
package org.cyririo.eshterakyar.Model;

public class MonthTypeViewModel {
    public int MonthTypeId;
    public String MonthTypeName;
    /**
     * The constructor never sets this flag, so every new instance starts unchecked (false).
     */
    public boolean isChecked;

    public MonthTypeViewModel(int monthTypeId, String monthTypeName) {
        MonthTypeId = monthTypeId;
        MonthTypeName = monthTypeName;

    }
}
