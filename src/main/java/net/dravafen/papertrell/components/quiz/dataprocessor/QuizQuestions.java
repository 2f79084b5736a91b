/*
 * Holds one parsed quiz question with its type, numbers, title and options. It reports which
 * options are correct by reading the "Correct" entry of each option's first property map.
 */
package net.dravafen.papertrell.components.quiz.dataprocessor;

import java.util.ArrayList;

public class QuizQuestions {
	private int qnumber;
	/**
	 * Order of the question in its document, starting at 0, as opposed to qnumber, which comes
	 * from the question's own number attribute.
	 */
	private int qIndex;

	private String question;
	private String type;
	private ArrayList<QuizOptionData> optionsList;

	public QuizQuestions(){
	}
	
	public QuizQuestions(String qnumber, String questions){

	}

	public int getQnumber() {
		return qnumber;
	}

	public int getQIndex() {
		return qIndex;
	}

	public void setQnumber(int qnumber) {
		this.qnumber = qnumber;
	}

	public void setQIndex(int qIndex) {
		this.qIndex = qIndex;
	}

	public String getQtitle() {
		return question;
	}
	
	public void setQtitle(String questions) {
		this.question = questions;
	}
	
	public void getQtitle(QuizQuestions quizQuestions) {

	}
	
	public ArrayList<QuizOptionData> getOptionsList() {
		return optionsList;
	}
	
	public void setOptionList(ArrayList<QuizOptionData> optionsList) {
		this.optionsList = optionsList;
	}
	
	public void setQType(String type){
		this.type=type;
	}
	
	public String getType(){
		return this.type;
	}
	
	/* Collects the positions of all options marked correct, allowing more than one. */
	public ArrayList<Integer> getCorrectAnswerPositionList(){
		ArrayList<Integer> correctAnswerList = new ArrayList<>();
		if(optionsList != null){
			for(int i=0;i<optionsList.size();i++){
				// Reads only the first property map of each option. An option with
				// no maps or no "Correct" key is skipped.
				if(optionsList.get(i).propertylist != null && !optionsList.get(i).propertylist.isEmpty()
						&& "true".equalsIgnoreCase(optionsList.get(i).propertylist.get(0).get("Correct"))){
					correctAnswerList.add(i);
				}
			}
		}
		return correctAnswerList;
	}
	
	/**
	 * Returns the index of the first option whose first property map has "Correct" equal to "true"
	 * in any case. It returns -1 when there are no options or none match. With correct options at
	 * 1 and 3 this gives 1, while getCorrectAnswerPositionList gives [1, 3].
	 */
	public int getCorrectAnswerPosition(){
		int position =  -1;
		
		if(optionsList != null){
			for(int i=0;i<optionsList.size();i++){
				if(optionsList.get(i).propertylist != null && !optionsList.get(i).propertylist.isEmpty()
						&& "true".equalsIgnoreCase(optionsList.get(i).propertylist.get(0).get("Correct"))){
					position = i;
					break;
				}
			}
		}
		
		return position;
	}
	
}
