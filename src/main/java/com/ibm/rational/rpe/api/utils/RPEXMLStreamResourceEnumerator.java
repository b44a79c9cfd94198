/*
 * Builds a tree of resources from an XML index document the first time getResources is called,
 * then reuses it. The inner reader opens the index through the resource accessor if one is set,
 * otherwise as a URL. It then streams the elements: each container or resource element pushes a
 * new node on a stack, and url, label and description text goes to the node on top. Closing a node
 * attaches it to its parent container, or to the top-level list if it has no parent.
 */
package com.ibm.rational.rpe.api.utils;

import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.URIUtils;
import com.ibm.rational.rpe.common.utils.bidi.RpeTextProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class RPEXMLStreamResourceEnumerator extends RPEResourceImpl {

	private class StreamReader {
		private XMLInputFactory factory=null;
		private XMLStreamReader reader=null;
		private InputStream inputStream=null;
		
		/**
		 * Filled in document order by read; stays empty if the index has no container or resource
		 * elements.
		 */
		private List<IRPEResource> topLevelResources = new ArrayList<IRPEResource>();
		
		List<IRPEResource> getTopLevelResources() {
			return topLevelResources;
		}
		
		void read(String filePath) throws IOException, XMLStreamException {
			factory = XMLInputFactory.newInstance();
			// do not resolve external entities from the index document
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	
			if (RPEXMLStreamResourceEnumerator.this.getResourceAccessor()!=null) {
				inputStream = RPEXMLStreamResourceEnumerator.this.getResourceAccessor().accessResource(filePath); 
			}
			// Falls back to a URL when there is no accessor or the accessor returned no stream.
			if (inputStream==null) {
				try {
					URL url = new URL(URIUtils.encodeURI(filePath));
					inputStream = url.openStream();
				} catch (MalformedURLException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}
			}
			reader = factory.createXMLStreamReader(inputStream);

			String characters="";
			// Text is gathered only after a container or resource starts; an element with any
			// other name turns gathering off until the next container or resource begins.
			boolean process=false;
			Stack<IRPEResource> stack = new Stack<IRPEResource>();

			while (reader.hasNext()) {
				reader.next();
				int eventType = reader.getEventType();

				switch (eventType) {
				case XMLStreamReader.START_ELEMENT:
					if (reader.getLocalName().equalsIgnoreCase("container")) {
						stack.push(new RPEContainerResource(""));
						process=true;
					} else if (reader.getLocalName().equalsIgnoreCase("resource")) {
						stack.push(new RPESimpleResource(""));
						process=true;
					} else if (reader.getLocalName().equalsIgnoreCase("url")) {
						// Resetting here drops whitespace left over from earlier elements; +=
						// below is needed because one text run can arrive as several CHARACTERS
						// events.
						characters="";
					} else if (reader.getLocalName().equalsIgnoreCase("label")) {
						characters="";
					} else if (reader.getLocalName().equalsIgnoreCase("description")) {
						characters="";
					} else {
						process=false;
					}
					break;
				case XMLStreamReader.CHARACTERS:
					if (process) {
						characters+=reader.getText();
					}
					break;
				case XMLStreamReader.CDATA:
					break;
				case XMLStreamReader.END_ELEMENT:
					if (reader.getLocalName().equalsIgnoreCase("container")
							|| reader.getLocalName().equalsIgnoreCase("resource")) {
						IRPEResource current = stack.pop();
						// An empty stack after the pop means a top-level node; for
						// <container><resource/></container> the resource joins the container,
						// then the container joins the list.
						if (stack.isEmpty()) {
							current.setResourceAccessor(RPEXMLStreamResourceEnumerator.this.getResourceAccessor());
							topLevelResources.add(current);
						} else {
							// The parent must be a container element; a resource nested directly
							// inside a resource fails this cast.
							RPEContainerResource parent = (RPEContainerResource) stack.peek();
							parent.setResourceAccessor(RPEXMLStreamResourceEnumerator.this.getResourceAccessor());
							parent.addResource(current);
						}
					} else if (reader.getLocalName().equalsIgnoreCase("url")) {
						if (!stack.isEmpty()) {
							// Sets the field on the innermost open node; a url, label or
							// description outside any container or resource is ignored.
							stack.peek().setURL(characters);
						}
					} else if (reader.getLocalName().equalsIgnoreCase("label")) {
						if (!stack.isEmpty()) {
							stack.peek().setLabel(characters);
						}
					} else if (reader.getLocalName().equalsIgnoreCase("description")) {
						if (!stack.isEmpty()) {
							stack.peek().setDescription(characters);
						}
					}
					break;
				default:
				}
			}

			reader.close();
			inputStream.close();

		}
	}

	
	
	RPEXMLStreamResourceEnumerator(String indexPath) {
		setURL(indexPath);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	private List<IRPEResource> resources=null;
	@Override
	public List<IRPEResource> getResources() {
		// The list is assigned before parsing, so a failed parse is not retried on later calls.
		if (resources==null) {
			resources=new ArrayList<IRPEResource>();
			
			StreamReader reader = new StreamReader();
			try {
		        // An existing local path becomes a file URI; anything else is passed through as a
		        // URL.
		        File f = new File(getURL());
		        if (f.exists()) {
		        	// use file.toURI because the URI object handles the escaping of some characters 
		        	// that are not handled by a 'file' URL object.
		        	reader.read(f.toURI().toString());
		        } else {
		        	reader.read(getURL());
		        }
				resources.addAll(reader.getTopLevelResources());
			} catch (IOException e) {
				// Both failures are logged with the index path, and the list stays empty because
				// addAll is never reached.
				RPELog.getInstance().logMessage("3002", new String[] { RpeTextProcessor.process(getURL()) }, e,
						Messages.getInstance());
			} catch (XMLStreamException e) {
				RPELog.getInstance().logMessage("3003", new String[] { RpeTextProcessor.process(getURL()) }, e,
						Messages.getInstance());
			}
		}
		return resources;
	}
}
