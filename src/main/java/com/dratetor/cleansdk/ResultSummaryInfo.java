package com.dratetor.cleansdk;

/**
 * Totals of a scan result: all found and the selected part.
 */
public class ResultSummaryInfo {

    public long size;
    public long count;
    public long selectedSize;
    public long selectedCount;
}
