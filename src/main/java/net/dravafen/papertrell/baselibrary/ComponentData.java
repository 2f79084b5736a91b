/*
 * Keeps the component currently being processed: its XML node, template and instance ids, name and
 * XMLParser. Every field is static, so each setComponentData call replaces the values seen through
 * any reference, and the getters return null until the first call.
 */
package net.dravafen.papertrell.baselibrary;

import org.dom4j.Node;

public class ComponentData {

	private static final long serialVersionUID = 1L;

	/** Singleton pattern */
	private static ComponentData currentInstance = null;

	/** Holds the current component node */
	private static Node componentNode;

	private static String templateId;
	private static String instanceId;
	private static String compName;

	private static XMLParser xmlParser;
	

	/**
	 * Creates the single instance on first use and returns that same object afterwards.
	 */
	public static ComponentData getInstance() {
		if (currentInstance == null) {
			currentInstance = new ComponentData();
		}
		return currentInstance;
	}

	public void setComponentData(Node _componentNode, String _templateId,
			String _instanceId, String _compName, XMLParser _xmlParser) {
		componentNode = _componentNode;
		templateId = _templateId;
		instanceId = _instanceId;
		compName = _compName;
		xmlParser = _xmlParser;
	}

	public Node getComponentNode() {
		return componentNode;
	}

	public String getTemplateID() {
		return templateId;
	}
	
	public String getInstanceID() {
		return instanceId;
	}

	public String getComponentName() {
		return compName;
	}

	public XMLParser getXmlParser() {
		return xmlParser;
	}
}
