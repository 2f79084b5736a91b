/*
 * Plain holder for one parsed option. propertylist starts null and order starts at 0 until they
 * are assigned.
 */
package net.dravafen.papertrell.components.quiz.dataprocessor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One option of a quiz question: its order attribute and the property maps of its Properties
 * blocks. isQuestion marks the placeholder entry that stands for the question itself.
 */
public class QuizOptionData {

	public boolean isQuestion = false;
	public int order;
	public ArrayList<HashMap<String, String>> propertylist;
}
