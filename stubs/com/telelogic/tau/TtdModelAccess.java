/*
 * Stand-in for the TAU modelling tool's Java API (com.telelogic.tau, part of the TAU host program,
 * not available here), written from the calls that the engine's TAU load driver makes.
 *
 * A project is one model file (XML):
 *
 *   <model Name="Shapes">                                   the model (metaclass Model)
 *     <entity metaclass="Stereotype" Name="Author">         a stereotype and its attributes
 *       <entity metaclass="Attribute" Name="name"/>
 *     </entity>
 *     <entity metaclass="Package" Name="Figures" visibility="VkPublic" guid="p1">
 *       <stereotype name="Author"><tagged name="name">Ann\nLee</tagged></stereotype>
 *       <entity metaclass="Class" Name="Circle" visibility="VkPublic"/>
 *       <entity metaclass="Operation" Name="area">return pi * r * r;</entity>
 *       <presentation metaclass="ClassDiagram" Name="Overview">
 *         <presentation metaclass="ClassSymbol" Name="Circle"/>
 *       </presentation>
 *     </entity>
 *   </model>
 *
 * "entity" and "presentation" (a diagram or symbol, which can be drawn) nest as owned entities.
 * Their XML attributes other than metaclass and guid are the entity's attribute values; their own
 * text is the entity's TAU syntax form (unparse). "stereotype" applies the Stereotype entity of
 * that Name to the enclosing entity; its "tagged" children are the tagged values, written in TAU
 * syntax (escapes such as \n stay as written).
 */
package com.telelogic.tau;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads model files.
 */
class TtdModelAccess implements ITtdModelAccess {

	private static final String METACLASS = "metaclass"; //$NON-NLS-1$
	private static final String GUID = "guid"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$

	public ITtdModel loadProject(String path, boolean loadAll, ITtdMessageList messages) throws APIError {
		Element root;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(new File(path)).getDocumentElement();
		} catch (Exception e) {
			String text = "The project " + path + " cannot be read: " + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
			messages.addMessage(text, MessageSeverity.ERROR, null);
			throw new APIError(text);
		}
		if (!root.getTagName().equals("model")) { //$NON-NLS-1$
			String text = "The project " + path + " is not a model file"; //$NON-NLS-1$ //$NON-NLS-2$
			messages.addMessage(text, MessageSeverity.ERROR, null);
			throw new APIError(text);
		}
		TtdModel model = new TtdModel();
		read(root, model, messages);
		checkStereotypes(model, model, messages);
		return model;
	}

	private void read(Element element, TtdEntity entity, ITtdMessageList messages) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			if (attribute.getNodeName().equals(GUID)) {
				entity.guid = attribute.getNodeValue();
			}
			else if (!attribute.getNodeName().equals(METACLASS)) {
				entity.values.put(attribute.getNodeName(), attribute.getNodeValue());
			}
		}
		StringBuilder text = new StringBuilder();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			String tag = child.getTagName();
			if (tag.equals("entity") || tag.equals("presentation")) { //$NON-NLS-1$ //$NON-NLS-2$
				TtdEntity owned = tag.equals("entity") ? new TtdEntity(child.getAttribute(METACLASS), entity) //$NON-NLS-1$
						: new TtdPresentationElement(child.getAttribute(METACLASS), entity);
				entity.children.add(owned);
				read(child, owned, messages);
			}
			else if (tag.equals("stereotype")) { //$NON-NLS-1$
				Map<String, TtdEntity> tagged = new LinkedHashMap<String, TtdEntity>();
				for (Node t = child.getFirstChild(); t != null; t = t.getNextSibling()) {
					if (t instanceof Element && ((Element) t).getTagName().equals("tagged")) { //$NON-NLS-1$
						TtdEntity value = new TtdEntity("TaggedValue", entity); //$NON-NLS-1$
						value.text = t.getTextContent();
						tagged.put(((Element) t).getAttribute(NAME), value);
					}
				}
				entity.stereotypes.put(child.getAttribute(NAME), tagged);
			}
			else {
				messages.addMessage("Unknown element <" + tag + "> skipped", MessageSeverity.WARNING, entity); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		entity.text = text.toString().trim();
	}

	private void checkStereotypes(TtdModel model, TtdEntity entity, ITtdMessageList messages) {
		for (String name : entity.stereotypes.keySet()) {
			if (findStereotype(model, name) == null) {
				messages.addMessage("Stereotype " + name + " is not defined", MessageSeverity.WARNING, entity); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (TtdEntity child : entity.children) {
			checkStereotypes(model, child, messages);
		}
	}

	/**
	 * @return the Stereotype entity of the given Name under the given entity, <code>null</code> if none
	 */
	static TtdEntity findStereotype(TtdEntity entity, String name) {
		return entity.find(e -> e.isKindOf("Stereotype") && name.equals(e.values.get("Name"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
