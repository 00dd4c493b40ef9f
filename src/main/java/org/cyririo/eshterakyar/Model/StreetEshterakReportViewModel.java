/*
 * Holds one report row per receipt type: the number of subscriptions and the long sum of their
 * amounts, supplied already computed.
 */
package org.cyririo.eshterakyar.Model;

public class StreetEshterakReportViewModel {
    public int GhabzTypeId;
    public String GhabzTypeName;
    public int EshterakCount;
    public long SumAmount;

    public StreetEshterakReportViewModel(int ghabzTypeId, String ghabzTypeName, int eshterakCount, long sumAmount) {
        GhabzTypeId = ghabzTypeId;
        GhabzTypeName = ghabzTypeName;
        EshterakCount = eshterakCount;
        SumAmount = sumAmount;
    }
}
