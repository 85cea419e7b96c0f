/*
 * Holds one page of PersonInfo members in memberInfo with its paging, count and key values, all
 * stored as strings rather than numbers.
 */
package com.lanbelia.sincere.entity;

import java.util.ArrayList;

public class InfoBox {
    public String key;
    public String result;
    public String firstPage;
    public String prePage;
    public String nextPage;
    public String lastedPage;
    public String chairNum;
    public String maxCount;
    public String freeBox;
    public ArrayList<PersonInfo> memberInfo = new ArrayList<PersonInfo>(); 
}
