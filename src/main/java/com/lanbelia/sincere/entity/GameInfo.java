/*
 * Holds one game's state: the members in person24, the ids kept lit in keepLightList, questions
 * per member, and status strings. Every helper scans person24 or keepLightList in order by
 * member_id, so both lists must use the same id strings for the lit, off and flagged lookups to
 * agree.
 */
package com.lanbelia.sincere.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 游戏中的用户信息
 *
 */
public class GameInfo {

	public ArrayList<Encourage> 		encourage=new ArrayList<Encourage>();
	public ArrayList<Question> 	memberQuestion=new ArrayList<Question>();
	public ArrayList<PersonInfo> 		person24 = new ArrayList<PersonInfo>();
	public ArrayList<String> 	keepLightList = new ArrayList<String>();
	public HashMap<String,Question> 	keepLightquestion = new HashMap<String,Question>();
	public String 		startTime;
	public String 		gameTime;
	public String 		step;
	public String 		loveId;
	public String 		view;
	public String 		successUser;
	public String key;
    public String result;
    public String msg;
    public String errCode;
    
    public UserInfo     myInfo;

    /**
     * 根据光谱顺序获取熄灭的好友id
     */
	public ArrayList<String> getOffLightList(){
		// Keeps person24 order and returns each member whose id is absent from keepLightList; an
		// empty keepLightList returns every id.
		ArrayList<String> offLightMember = new ArrayList<String>();
        for(PersonInfo p:person24){
        	if(!keepLightList.contains(p.member_id)){
        		offLightMember.add(p.member_id);
        	}
        }
        return offLightMember;
	}
	
	public PersonInfo getPersonInfoById(String member_id){
		for(int i = 0; i < person24.size(); i ++){
			// Each entry needs a non-null member_id, or equals throws; the first match is
			// returned, and null when none matches.
			if(person24.get(i).member_id.equals(member_id)){
				return person24.get(i);
			}
		}
		return null;
	}
	
	public boolean containHeartgirl(){
	     // True only when the first isLove member is also in keepLightList.
	     PersonInfo hear = getHeartgirl();
	     if(hear != null){
		     for(String id: keepLightList){
		    	 if(id.equals(hear.member_id)) return true;
		     }
	     }
	     return false;
	}
	
	public boolean hasHeartgirl(){
		for(PersonInfo p:person24){
    		if(p.isLove){
    		   return true;
    		}
    	}
		return false;
	}
	
	public PersonInfo getHeartgirl(){
		for(PersonInfo p : person24){
    		if(p.isLove){
    		   return p;
    		}
    	}
		return null;
	}
	
	public PersonInfo getHandgirl(){
		for(PersonInfo p : person24){
    		if(p.isHand){
    		   return p;
    		}
    	}
		return null;
	}
	
	/**
	 * Only sets the flag, so an earlier isHand member stays flagged, and getHandgirl returns
	 * whichever comes first in person24.
	 */
	public void setHandgirl(String memberId) {
		int index = getIndex(memberId);
    	if(index != -1) {
    		person24.get(index).isHand = true;
    	}
	}

	public void setHeartgirl(String memberId) {
		int index = getIndex(memberId);
    	if(index != -1) {
    		person24.get(index).isLove = true;
    	}
	}
	
	/**
	 * Returns -1 for an unknown id, which both setters treat as a no-op.
	 */
	private int getIndex(String memberId) {
		for(int i = 0;i < person24.size(); i ++) {
			if(person24.get(i).member_id.equals(memberId)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isLight(String member_id) {
		for(String id: keepLightList){
	    	 if(member_id.equals(id)) return true;
	    }
		return false;
	}

	public ArrayList<String> getQuestionMemberList() {
		ArrayList<String>memberList = new ArrayList<String>();
		// Order follows HashMap iteration, not insertion.
		memberList.addAll(keepLightquestion.keySet());
		return memberList;
	}
}
