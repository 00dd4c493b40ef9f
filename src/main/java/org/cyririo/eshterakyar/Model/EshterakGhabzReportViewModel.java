/*
 * Carries one summary row keyed by MamoorId, with a count and a money total for each category.
 * Counts are int and totals are long. The totals arrive already computed and nothing here derives
 * or checks them. One positional constructor sets every field.
 */
package org.cyririo.eshterakyar.Model;

public class EshterakGhabzReportViewModel {
    public int MamoorId;
    /**
     * Each category's count is held as int. The matching amount on the next line is held as long,
     * so a count can stay small while its total exceeds the int range.
     */
    public int SumEshterakGhabz;
    public long SumAmountEshterakGhabz;
    public int SumEshterakGhabzSadershodeh;
    public long SumAmountEshterakGhabzSadershodeh;
    public int SumEshterakGhabzChapshodeh;
    public long SumAmountEshterakGhabzChapshodeh;
    public int SumEshterakGhabzPayshodeh;
    public long SumAmountEshterakGhabzPayshodeh;
    /**
     * The Pos, Variz and Check pairs follow the same count-then-amount pattern as the other
     * categories.
     */
    public int SumEshterakGhabzPayshodehPos;
    public long SumAmountEshterakGhabzPayshodehPos;
    public int SumEshterakGhabzPayshodehVariz;
    public long SumAmountEshterakGhabzPayshodehVariz;
    public int SumEshterakGhabzPayshodehCheck;
    public long SumAmountEshterakGhabzPayshodehCheck;
    public int SumEshterakGhabzEnserafshodeh;
    public long SumAmountEshterakGhabzEnserafshodeh;
    public int SumEshterakGhabzEbtalshodeh;
    public long SumAmountEshterakGhabzEbtalshodeh;
    /**
     * Unlike the other fields, this count has no public modifier. It therefore has package access,
     * and code outside org.cyririo.eshterakyar.Model cannot read it directly.
     */
    int SumEshterakGhabzAyandehshodeh;
    /**
     * The name is spelled SumAmont rather than SumAmount, so code reading it must use this exact
     * spelling.
     */
    public long SumAmontEshterakGhabzAyandehshodeh;

    /**
     * All 21 arguments are positional and alternate between int counts and long amounts. Because
     * an int widens to long without a cast, passing a count where an amount belongs still
     * compiles. Passing a long amount where an int count belongs does not compile.
     */
    public EshterakGhabzReportViewModel(int mamoorId, int sumEshterakGhabz, long sumAmountEshterakGhabz, int sumEshterakGhabzSadershodeh, long sumAmountEshterakGhabzSadershodeh, int sumEshterakGhabzChapshodeh, long sumAmountEshterakGhabzChapshodeh, int sumEshterakGhabzPayshodeh, long sumAmountEshterakGhabzPayshodeh, int sumEshterakGhabzPayshodehPos, long sumAmountEshterakGhabzPayshodehPos, int sumEshterakGhabzPayshodehVariz, long sumAmountEshterakGhabzPayshodehVariz, int sumEshterakGhabzPayshodehCheck, long sumAmountEshterakGhabzPayshodehCheck, int sumEshterakGhabzEnserafshodeh, long sumAmountEshterakGhabzEnserafshodeh, int sumEshterakGhabzEbtalshodeh, long sumAmountEshterakGhabzEbtalshodeh, int sumEshterakGhabzAyandehshodeh, long sumAmontEshterakGhabzAyandehshodeh) {
        MamoorId = mamoorId;
        SumEshterakGhabz = sumEshterakGhabz;
        SumAmountEshterakGhabz = sumAmountEshterakGhabz;
        SumEshterakGhabzSadershodeh = sumEshterakGhabzSadershodeh;
        SumAmountEshterakGhabzSadershodeh = sumAmountEshterakGhabzSadershodeh;
        SumEshterakGhabzChapshodeh = sumEshterakGhabzChapshodeh;
        SumAmountEshterakGhabzChapshodeh = sumAmountEshterakGhabzChapshodeh;
        SumEshterakGhabzPayshodeh = sumEshterakGhabzPayshodeh;
        SumAmountEshterakGhabzPayshodeh = sumAmountEshterakGhabzPayshodeh;
        SumEshterakGhabzPayshodehPos = sumEshterakGhabzPayshodehPos;
        SumAmountEshterakGhabzPayshodehPos = sumAmountEshterakGhabzPayshodehPos;
        SumEshterakGhabzPayshodehVariz = sumEshterakGhabzPayshodehVariz;
        SumAmountEshterakGhabzPayshodehVariz = sumAmountEshterakGhabzPayshodehVariz;
        SumEshterakGhabzPayshodehCheck = sumEshterakGhabzPayshodehCheck;
        SumAmountEshterakGhabzPayshodehCheck = sumAmountEshterakGhabzPayshodehCheck;
        SumEshterakGhabzEnserafshodeh = sumEshterakGhabzEnserafshodeh;
        SumAmountEshterakGhabzEnserafshodeh = sumAmountEshterakGhabzEnserafshodeh;
        SumEshterakGhabzEbtalshodeh = sumEshterakGhabzEbtalshodeh;
        SumAmountEshterakGhabzEbtalshodeh = sumAmountEshterakGhabzEbtalshodeh;
        SumEshterakGhabzAyandehshodeh = sumEshterakGhabzAyandehshodeh;
        SumAmontEshterakGhabzAyandehshodeh = sumAmontEshterakGhabzAyandehshodeh;
    }
}
