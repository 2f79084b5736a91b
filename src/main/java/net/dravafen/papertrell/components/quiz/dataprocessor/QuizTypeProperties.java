/*
 * Plain holder pairing a type name with a list of property maps. Each setter stores the given
 * reference and each getter returns it unchanged.
 */
package net.dravafen.papertrell.components.quiz.dataprocessor;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizTypeProperties{
	private ArrayList<HashMap<String, String>> propertylist;
	private String type;

	public void setType(String type){
		this.type=type;
	}

	public void setPropertyList(ArrayList<HashMap<String, String>> propertyList){
		this.propertylist=propertyList;
	}

	public String getType() {
		return type;
	}

	public ArrayList<HashMap<String, String>> getPropertyList() {
		return propertylist;
	}
}
