/*
 * Parses quiz XML through SAX callbacks and builds one QuizQuestions per question element, each
 * with its title and a list of QuizOptionData. startElement opens a new object or collector.
 * characters gathers text while a title or a value-less property is open. endElement stores the
 * result, so the fields carry state from one callback to the next. A question joins the result
 * only when its options element closes, and it then takes the title read most recently. Element
 * names are matched on localName ignoring case, and SAX fills in localName only when the parser is
 * namespace-aware.
 */
package net.dravafen.papertrell.components.quiz.dataprocessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class QuizQuestionPropertyHandler extends DefaultHandler {
	
	/**
	 * Property maps of the option being read. A new list starts at each option element, so after
	 * parsing this holds only the last option's maps.
	 */
	ArrayList<HashMap<String, String>> propertylist;
	HashMap<String, String> attributemap;
	
	private ArrayList<QuizQuestions> arrQuizQuestions=new ArrayList<>();
	private ArrayList<QuizOptionData> arrQuizOptionData=new ArrayList<>();
	
	private QuizQuestions quizQuestionsTemp;
	private QuizOptionData optionTemp;
	
	/**
	 * Position of each question in document order. It is pre-incremented, so the first question
	 * gets 0.
	 */
	private int qIndex=-1;
	private boolean isTitleCdata=false;
	private String propertyName;
    private String propertyValue;
	private boolean isPropertyCdata = false;
	private String question; 
    
	/**
	 * One text buffer serves both title and property text. It is replaced at each title start and
	 * at each property that has no value attribute.
	 */
	StringBuilder builder=new StringBuilder();
 
	
	public ArrayList<HashMap<String, String>> getPropertyList() {
		return propertylist;
	}
	
	public ArrayList<QuizQuestions> getQuizQuestions(){
		return arrQuizQuestions;
	}
    
	@Override
	public void startDocument() throws SAXException {
		qIndex = -1;
		propertylist = new ArrayList<>();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {
		
		if(localName.equalsIgnoreCase("Question")){
			//Begin Question
			quizQuestionsTemp=new QuizQuestions();
			quizQuestionsTemp.setQType(atts.getValue("type"));
			quizQuestionsTemp.setQIndex(++qIndex);
			int qNo = 0;
			try{
				// A missing number attribute passes null to parseInt, which throws
				// NumberFormatException, so the number falls back to 0 as for any unparsable
				// value.
				qNo = Integer.parseInt(atts.getValue("number"));
			}catch(NumberFormatException ignore){}
			quizQuestionsTemp.setQnumber(qNo);
		}else if(localName.equalsIgnoreCase("title")){
			//Begin Question Caption
			isTitleCdata = true;
			builder = new StringBuilder();
			propertyName="question";
		}
		else if(localName.equalsIgnoreCase("options")){
			//Begin Options
			arrQuizOptionData=new ArrayList<>();
		}
		else if(localName.equalsIgnoreCase("option")){
			//Begin Option
			optionTemp=new QuizOptionData();
			propertylist=new ArrayList<>();
			int order = 0;
			try{
				order = Integer.parseInt(atts.getValue("order"));
			}catch(Exception ignore){}
			optionTemp.order=order;
		}else if (localName.equalsIgnoreCase("Properties")) {
			//Begin Property
			attributemap = new HashMap<>();
		}else if (localName.equalsIgnoreCase("Property")) {
			/**
			 * <property name="" value="">
			 * or
			 * <property name="">[CDATA]</property>          
			 */
			propertyName=atts.getValue("name");
			propertyValue=atts.getValue("value");
			if(propertyValue == null){
				builder = new StringBuilder();
				isPropertyCdata = true;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		if (isPropertyCdata || isTitleCdata) {
			try{
				// SAX may deliver one text node in several chunks, so each chunk is appended and
				// the trimmed whole is read again.
				builder.append(ch, start, length);
				propertyValue = builder.toString().trim();				
			}catch(Exception ex){
				ex.printStackTrace();
				propertyValue = "";
			}
		}		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException {
		
		if(localName.equalsIgnoreCase("Properties")){
			//End Property
			propertylist.add(attributemap);
		} else if (localName.equalsIgnoreCase("Property")) {
			//End Property Element
			isPropertyCdata = false;
			if(propertyName == null){
                propertyName = "";
            }
			if(propertyValue == null){
				propertyValue = "";
			}
			// When a value attribute was given, characters collected nothing, so the attribute
			// stands. A null name or value becomes an empty string, and a repeated name in one
			// Properties block keeps the later value.
			attributemap.put(propertyName.trim(), propertyValue.trim());
		} else if(localName.equalsIgnoreCase("title")){
			//End Question Caption
			isTitleCdata = false;
			question=builder.toString().trim();
		} else if(localName.equalsIgnoreCase("option")){
			//End Option
			optionTemp.propertylist=propertylist;
			arrQuizOptionData.add(optionTemp);
		} else if(localName.equalsIgnoreCase("options")){
			//End Options
			quizQuestionsTemp.setQtitle(question);
			quizQuestionsTemp.setOptionList(arrQuizOptionData);
			arrQuizQuestions.add(quizQuestionsTemp);
		}
	}
}
