/*
 * Rank and success-rate figures kept as strings; only moshua_num is an int, which is zero when
 * unset.
 */
package com.lanbelia.sincere.entity;

public class MyRankInfo {
    public String result;
    public String loveRank;
    public String successLoveRate;
    public String successLoveRateRank;
    public String successLoveRateLocalRank;
    
    public String u_province;
    
    public String key;
    public String msg;
    
    public int moshua_num;
}
