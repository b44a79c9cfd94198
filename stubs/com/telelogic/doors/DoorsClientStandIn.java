/*
 * Stand-in for the IBM Rational DOORS desktop client (doors.exe) run in batch
 * mode by the DOORS data sources (com.ibm.rational.rpe.doors.RunDXL). The real
 * client is not available here. Started by the launcher stubs/doors/bin/doors
 * with the client's command line (-b <script> [-d <database>] -user <u>
 * -password <p> -W -l <log file>), it does what the named DXL script of the
 * product does, on local files instead of a DOORS database:
 *  - getDOORSVersion.dxl: writes its version line into the file named by the
 *    environment variable RPE_DXLARGUMENT;
 *  - doorsToXml.dxl / doorsToXml93.dxl: reads the argument file named by
 *    RPE_DXLARGUMENT, reads the module file named by its module path (XML:
 *    <module> holding <object> elements, nested for child objects, each with
 *    <attribute name="..." value="..."/> elements) and writes the requested
 *    objects and attributes into the output file;
 *  - writeDatasourceStructure.dxl: writes the folder/project/module tree of the
 *    database folder given with -d (sub-folders are folders, sub-folders named
 *    "<name>.project" are projects, "<name>.xml" files are modules).
 * Errors go to standard error and to the -l file; the exit code is then 1.
 */
package com.telelogic.doors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A DOORS client in batch mode that runs the product's DXL scripts on local
 * files.
 */
public class DoorsClientStandIn
{
	/** the DOORS client version this stand-in reports */
	private static final String VERSION = "9.6.1.11";

	private static final String ARG_ENV = "RPE_DXLARGUMENT";

	private String logFile = null;

	private String database = null;

	private String script = null;

	/** an object (or the module itself) of a module file */
	private static class DoorsObject
	{
		Map<String, String> attributes = new LinkedHashMap<String, String>();

		List<DoorsObject> children = new ArrayList<DoorsObject>();

		int absoluteNumber;

		String number;
	}

	/** what the argument file asks for one query */
	private static class Request
	{
		String filter = "";

		String sort = "";

		int limit;

		int recursive;

		List<String> attributes = new ArrayList<String>();
	}

	/**
	 * @param args the DOORS client command line
	 */
	public static void main(String[] args)
	{
		DoorsClientStandIn client = new DoorsClientStandIn();
		try
		{
			client.run(args);
		}
		catch (Exception e)
		{
			client.fail(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	private void run(String[] args) throws Exception
	{
		for (int i = 0; i < args.length; i++)
		{
			String a = args[i];
			if (a.equals("-W"))
			{
				continue;
			}
			if (i + 1 >= args.length)
			{
				throw new Exception("Missing value of option " + a);
			}
			String value = args[++i];
			// User name and password are read but never checked, so any login is accepted here,
			// unlike the DOORS client, which checks them against the database.
			if (a.equals("-b"))
			{
				script = value;
			}
			else if (a.equals("-l"))
			{
				logFile = value;
			}
			else if (a.equals("-d"))
			{
				database = value;
			}
			else if (!a.equals("-user") && !a.equals("-u") && !a.equals("-password") && !a.equals("-P"))
			{
				throw new Exception("Unknown option " + a);
			}
		}
		if (script == null || !new File(script).isFile())
		{
			throw new Exception("DXL script not found: " + script);
		}
		String argFile = System.getenv(ARG_ENV);
		if (argFile == null || argFile.length() == 0)
		{
			throw new Exception("The environment variable " + ARG_ENV + " is not set");
		}
		String name = new File(script).getName();
		if (name.equals("getDOORSVersion.dxl"))
		{
			FileWriter w = new FileWriter(argFile);
			w.write(VERSION + "\n");
			w.close();
		}
		else if (name.equals("doorsToXml.dxl") || name.equals("doorsToXml93.dxl"))
		{
			exportModule(parse(new File(argFile)).getDocumentElement());
		}
		else if (name.equals("writeDatasourceStructure.dxl"))
		{
			writeStructure(parse(new File(argFile)).getDocumentElement());
		}
		else
		{
			throw new Exception("This DOORS client cannot run " + name);
		}
	}

	private void exportModule(Element args) throws Exception
	{
		Element module = child(args, "module");
		String path = text(module, "path");
		if (path.length() == 0 || !new File(path).isFile())
		{
			throw new Exception("Module not found: " + (path.length() > 0 ? path : text(module, "id")));
		}
		DoorsObject root = readObject(parse(new File(path)).getDocumentElement(), new int[1], "");
		Set<String> defined = new LinkedHashSet<String>();
		collectAttributes(root, defined);

		Map<String, Request> requests = new HashMap<String, Request>();
		Element elements = child(args, "elements");
		for (Node n = elements == null ? null : elements.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && n.getNodeName().equals("element"))
			{
				Element e = (Element) n;
				Request r = new Request();
				r.filter = text(e, "filter");
				r.sort = text(e, "sort");
				r.limit = Integer.parseInt(text(e, "limit"));
				r.recursive = Integer.parseInt(text(e, "recursive"));
				Element refs = child(e, "attr_references");
				for (Node a = refs == null ? null : refs.getFirstChild(); a != null; a = a.getNextSibling())
				{
					if (a instanceof Element && a.getNodeName().equals("attr_reference"))
					{
						String attr = a.getTextContent();
						if (defined.contains(attr))
						{
							r.attributes.add(attr);
						}
						else
						{
							log(text(args, "log_file"), "Attribute " + attr + " is not defined in module " + path);
						}
					}
				}
				requests.put(text(e, "query"), r);
			}
		}

		XMLStreamWriter out = startOutput(text(args, "output_file"));
		out.writeStartElement("module");
		out.writeAttribute("doors_version", VERSION);
		out.writeAttribute("name", new File(path).getName().replaceFirst("\\.xml$", ""));
		out.writeAttribute("path", path);
		writeChildren(out, root, "module", null, requests, text(args, "abort_file"));
		endOutput(out);
	}

	/** writes the children of an object that the query below it asks for */
	private void writeChildren(XMLStreamWriter out, DoorsObject parent, String path, Request inherited,
			Map<String, Request> requests, String abortFile) throws Exception
	{
		String query = path + "/object";
		Request r = requests.get(query);
		if (r == null)
		{
			r = inherited;
		}
		if (r == null)
		{
			return;
		}
		List<DoorsObject> objects = new ArrayList<DoorsObject>();
		for (DoorsObject o : parent.children)
		{
			if (matches(o, r.filter))
			{
				objects.add(o);
			}
		}
		if (r.sort.length() > 0)
		{
			final String sortAttr = r.sort.trim();
			objects.sort(Comparator.comparing((DoorsObject o) -> value(o, sortAttr)));
		}
		if (r.limit > 0 && objects.size() > r.limit)
		{
			objects = objects.subList(0, r.limit);
		}
		for (DoorsObject o : objects)
		{
			if (new File(abortFile).exists())
			{
				throw new Exception("Aborted");
			}
			out.writeStartElement("object");
			out.writeAttribute("id", String.valueOf(o.absoluteNumber));
			out.writeAttribute("level", String.valueOf(o.number.split("\\.").length));
			out.writeAttribute("number", o.number);
			writeAttributes(out, o, r);
			writeChildren(out, o, query, r.recursive > 0 ? r : null, requests, abortFile);
			out.writeEndElement();
		}
	}

	private void writeAttributes(XMLStreamWriter out, DoorsObject o, Request r) throws Exception
	{
		if (r == null)
		{
			return;
		}
		for (String name : r.attributes)
		{
			out.writeEmptyElement("attribute");
			out.writeAttribute("name", name);
			out.writeAttribute("value", value(o, name));
		}
	}

	/** a filter "<attribute name>=<value>" keeps the objects with that value */
	private boolean matches(DoorsObject o, String filter) throws Exception
	{
		if (filter.trim().length() == 0)
		{
			return true;
		}
		int eq = filter.indexOf('=');
		if (eq < 0)
		{
			throw new Exception("Invalid filter: " + filter);
		}
		return value(o, filter.substring(0, eq).trim()).equals(filter.substring(eq + 1).trim());
	}

	private static String value(DoorsObject o, String attribute)
	{
		String v = o.attributes.get(attribute);
		return v == null ? "" : v;
	}

	private DoorsObject readObject(Element e, int[] counter, String number)
	{
		DoorsObject o = new DoorsObject();
		o.number = number;
		int childIndex = 0;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
			{
				continue;
			}
			Element c = (Element) n;
			if (c.getNodeName().equals("attribute"))
			{
				o.attributes.put(c.getAttribute("name"), c.getAttribute("value"));
			}
			else if (c.getNodeName().equals("object"))
			{
				childIndex++;
				counter[0]++;
				int absolute = counter[0];
				DoorsObject child = readObject(c, counter,
						number.length() == 0 ? String.valueOf(childIndex) : number + "." + childIndex);
				child.absoluteNumber = absolute;
				o.children.add(child);
			}
		}
		return o;
	}

	private static void collectAttributes(DoorsObject o, Set<String> names)
	{
		names.addAll(o.attributes.keySet());
		for (DoorsObject c : o.children)
		{
			collectAttributes(c, names);
		}
	}

	private void writeStructure(Element args) throws Exception
	{
		if (database == null || !new File(database).isDirectory())
		{
			throw new Exception("Database not found: " + database);
		}
		XMLStreamWriter out = startOutput(text(args, "output_file"));
		out.writeStartElement("database");
		out.writeAttribute("doors_version", VERSION);
		out.writeAttribute("name", new File(database).getName());
		writeFolder(out, new File(database), "");
		endOutput(out);
	}

	private void writeFolder(XMLStreamWriter out, File dir, String path) throws Exception
	{
		File[] items = dir.listFiles();
		Arrays.sort(items);
		for (File f : items)
		{
			String name = f.getName();
			if (f.isDirectory())
			{
				boolean project = name.endsWith(".project");
				name = project ? name.substring(0, name.length() - ".project".length()) : name;
				out.writeStartElement(project ? "project" : "folder");
				out.writeAttribute("name", name);
				out.writeAttribute("path", path + "/" + name);
				writeFolder(out, f, path + "/" + name);
				out.writeEndElement();
			}
			else if (name.endsWith(".xml"))
			{
				name = name.substring(0, name.length() - ".xml".length());
				out.writeEmptyElement("module");
				out.writeAttribute("name", name);
				out.writeAttribute("path", path + "/" + name);
				out.writeAttribute("type", "Formal");
			}
		}
	}

	private OutputStream output;

	private XMLStreamWriter startOutput(String file) throws Exception
	{
		output = new FileOutputStream(file);
		XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(output, "UTF-8");
		out.writeStartDocument("UTF-8", "1.0");
		return out;
	}

	private void endOutput(XMLStreamWriter out) throws Exception
	{
		out.writeEndDocument();
		out.close();
		output.close();
	}

	private static Document parse(File f) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	private static Element child(Element e, String name)
	{
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && n.getNodeName().equals(name))
			{
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e, String name)
	{
		Element c = child(e, name);
		return c == null ? "" : c.getTextContent();
	}

	private void log(String file, String line)
	{
		if (file == null || file.length() == 0)
		{
			return;
		}
		try
		{
			FileWriter w = new FileWriter(file, true);
			w.write(line + "\n");
			w.close();
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
		}
	}

	private void fail(String message)
	{
		System.err.println(message);
		log(logFile, message);
		System.exit(1);
	}
}
