/*
 * Parses quiz XML held in dom4j nodes by turning each node back into XML text and running it
 * through a single namespace-aware SAX reader. Each public method installs its own content handler
 * on that reader, parses, and returns that handler's result, or null after an IO or SAX error.
 * Because the reader and its handler are instance fields swapped on every call, calls on one
 * instance must not overlap.
 */
package net.dravafen.papertrell.components.quiz.dataprocessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.dravafen.papertrell.baselibrary.PropertyHandler;

import org.dom4j.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class QuizParser {

	SAXParserFactory saxfactory;
	SAXParser sp;
	XMLReader xr;
	PropertyHandler phandler;

	/**
	 * If parser setup fails, only the stack trace is printed and xr stays null. Every parse method
	 * then throws NullPointerException, which its catches do not handle.
	 */
	public QuizParser() {
		try {
			this.saxfactory = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill in localName, which the handlers match element
			// names on.
			this.saxfactory.setNamespaceAware(true);
			this.sp = this.saxfactory.newSAXParser();
			this.xr = this.sp.getXMLReader();
			this.phandler = new PropertyHandler();
			this.xr.setContentHandler(this.phandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<HashMap<String, String>> parseObjectNode(Node objectnode) {
		InputStream inputstream = null;
		
		try {
			String objectString = objectnode.asXML();
			
			// A new handler per call keeps one parse's list from mixing with an earlier one.
			this.phandler = new PropertyHandler();
			this.xr.setContentHandler(this.phandler);
			
			// getBytes encodes with the platform default charset, and the parser reads the bytes
			// with whatever encoding the XML text declares or implies.
			inputstream = new ByteArrayInputStream(objectString.getBytes());
			this.xr.parse(new InputSource(inputstream));
			
			return this.phandler.getPropertyList();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally{
			// Runs before the returned value leaves the method, so the stream is closed on success
			// and on error.
			closeInputStream(inputstream);
		}

		// Reached only after an IOException or SAXException was caught.
		return null;
	}
	
	private void closeInputStream(InputStream inputstream){
		if(inputstream != null){
			try {
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns one QuizTypeProperties per object element found in the node.
	 */
	public ArrayList<QuizTypeProperties> parseQuizObjectNode(Node objectnode) {
		ByteArrayInputStream inputstream = null;
		try {
			QuizPropertyHandler phandler = new QuizPropertyHandler();
			this.xr.setContentHandler(phandler);
			String objectString = objectnode.asXML();
			inputstream = new ByteArrayInputStream(objectString.getBytes());
			this.xr.parse(new InputSource(inputstream));
			return phandler.getQuizTypeProperties();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally{
			closeInputStream(inputstream);
		}

		return null;
	}
	
	/**
	 * Same parse steps as above, collecting question data through QuizQuestionPropertyHandler.
	 */
	public ArrayList<QuizQuestions> parseQuizQuestions(Node objectnode) {
		ByteArrayInputStream inputstream = null;
		try {
			QuizQuestionPropertyHandler phandler = new QuizQuestionPropertyHandler();
			this.xr.setContentHandler(phandler);
			String objectString = objectnode.asXML();
			inputstream = new ByteArrayInputStream(objectString.getBytes());
			this.xr.parse(new InputSource(inputstream));
			return phandler.getQuizQuestions();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally{
			closeInputStream(inputstream);
		}

		return null;
	}

	/**
	 * Same parse steps, collecting topic index items from the parent node.
	 */
	public ArrayList<QuizIndexItem> parseQuizTopics(Node parentnode){
		ByteArrayInputStream inputstream = null;
		try {
			QuizTopicsPropertyHandler phandler = new QuizTopicsPropertyHandler();
			this.xr.setContentHandler(phandler);
			String objectString = parentnode.asXML();
			inputstream = new ByteArrayInputStream(objectString.getBytes());
			this.xr.parse(new InputSource(inputstream));
			return phandler.getQuizTopicsList();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally{
			closeInputStream(inputstream);
		}

		return null;
	}	
}
