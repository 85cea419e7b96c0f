/*
 * Serializable question with title, answer and id; optionMap starts empty and maps each option key
 * to its title.
 */
package com.lanbelia.sincere.entity;

import java.io.Serializable;
import java.util.HashMap;

public class Question  implements Serializable {
	private static final long serialVersionUID = 1L;

	public String question_title;
	public String answer; 
	public String id; 
	public HashMap<String,String> optionMap = new HashMap<String,String>(); //key:option,value:option_title
}
