package com.selverel.libs.data;

import android.content.res.AssetManager;
import android.util.Log;

import com.selverel.utils.AppKeys;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PListParser {
	static final String TAG = PListParser.class.getSimpleName();

	public static InputStream openStream(String url, AssetManager assets)
			throws IOException
	{
		InputStream stream;
		if (url.startsWith("asset://"))
		{
			url = url.substring("asset://".length());

			stream = assets.open(url);
		}
		else
		{
			if (url.startsWith("file://"))
				url = url.substring("file://".length());
			stream = new FileInputStream(url);
		}
		return stream;
	}

	/**
	 * Returns null when the parser cannot be configured or the input is unreadable or malformed,
	 * because those exceptions are swallowed; the stream is not closed here.
	 */
	public static Node parse(InputStream stream)
	{
		Node out = null;
		DocumentBuilderFactory domf = DocumentBuilderFactory.newInstance();
		Document dom = null;
		try
		{

			domf.setIgnoringComments(true);
			domf.setIgnoringElementContentWhitespace(true);
			// keep external entities and DTDs out where the parser supports it
			try
			{
				domf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e)
			{
			}
			domf.setExpandEntityReferences(false);
			DocumentBuilder domb = domf.newDocumentBuilder();

			dom = domb.parse(stream);

		} catch (ParserConfigurationException | SAXException | IOException e)
		{
		}

		if (dom == null)
			out = null;
		else
		{
			// Without this step, indentation between tags would remain as #text children and
			// item(0) below would be a text node instead of the root dict or array.
			removeTexts(dom);

			NodeList list = dom.getElementsByTagName("plist");

			Node n = list.item(0);

			out = n.getChildNodes().item(0);
		}
		return out;
	}

	/**
	 * An IOException from openStream is printed and yields null; otherwise the stream is closed
	 * after parsing.
	 */
	public static Node parse(String url, AssetManager assets)
	{
		Node n = null;
		try
		{
			InputStream stream = openStream(url, assets);
			n = parse(stream);
			IOUtils.closeQuietly(stream);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * Opens the same way as openStream but through the AssetManager from AppKeys, closes the
	 * stream in finally, and returns null when the file cannot be opened or parsed.
	 */
	public static ArrayList<Object> parseToArray(String plistFilename)
	{
		InputStream stream = null;
		Node root = null;

		try
		{
			if (plistFilename.startsWith("asset://"))
			{
				String assetPath = plistFilename.substring("asset://".length());

				stream = AppKeys.getAssetManager().open(assetPath);
			}
			else
			{
				if (plistFilename.startsWith("file://"))
					plistFilename = plistFilename.substring("file://".length());
				stream = new FileInputStream(plistFilename);
			}
			root = parse(stream);
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			IOUtils.closeQuietly(stream);
		}
		if (root == null)
		{
			Log.e(TAG, "Failed to parse: " + plistFilename);
			return null;
		}
		ArrayList<Object> list = simplifyRecursive(root);
		Log.d(TAG, "Successfully parsed plist. Contains " + list.size()
				+ " data.");
		return list;
	}

	/**
	 * Like parseToArray but keeps maps and typed values through simplifyRecursiveProper; the outer
	 * finally closes the stream on every return path.
	 */
	public static Object parseToObject(String plistFilename)
	{
		InputStream stream = null;

		try
		{
			Node root = null;

			try
			{
				if (plistFilename.startsWith("asset://"))
				{
					String assetPath = plistFilename.substring("asset://"
							.length());

					stream = AppKeys.getAssetManager().open(assetPath);
				}
				else
				{
					if (plistFilename.startsWith("file://"))
						plistFilename = plistFilename.substring("file://"
								.length());
					stream = new FileInputStream(plistFilename);
				}
				root = parse(stream);

			} catch (IOException e)
			{
				e.printStackTrace();
			}

			if (root == null)
			{
				Log.e(TAG, "Failed to parse: " + plistFilename);
				return null;
			}
			else
			{
				Object list = simplifyRecursiveProper(root);
				Log.d(TAG, "Successfully parsed plist. Contains " + list
						+ " data.");
				return list;
			}

		} finally
		{
			IOUtils.closeQuietly(stream);
		}
	}

	/**
	 * Removes whitespace-only text nodes from the tree and returns how many were removed.
	 */
	public static int removeTexts(Node root)
	{
		ArrayList<Node> nodeList = new ArrayList<Node>();
		Node currentNode;
		int count = 0;
		nodeList.add(root);
		// An iterative depth-first walk that uses the list as a stack, so deep documents do not
		// grow the call stack.
		while (nodeList.size() > 0)
		{
			currentNode = nodeList.remove(nodeList.size() - 1);
			NodeList list = currentNode.getChildNodes();
			if (list != null)
			{
				for (int a = 0, len = list.getLength(); a < len; ++a)
				{
					nodeList.add(list.item(a));
				}
			}
			if (currentNode.getNodeName().equalsIgnoreCase("#text"))
			{
				String s = currentNode.getNodeValue();
				// A text node with a null value is treated as empty and removed too.
				if (s == null)
					s = "";
				if (s.trim().length() == 0)
				{
					Node p = currentNode.getParentNode();
					p.removeChild(currentNode);
					++count;
				}
			}
		}
		return count;
	}

	private static ArrayList<Object> simplify(Node root)
	{
		ArrayList<Node> nodeList = new ArrayList<Node>();
		Node currentNode;
		int count = 0;
		nodeList.add(root);
		ArrayList<Object> parent = new ArrayList<Object>();
		ArrayList<Object> currentParrent = parent;
		while (nodeList.size() > 0)
		{
			currentNode = nodeList.remove(nodeList.size() - 1);
			NodeList list = currentNode.getChildNodes();
			if (list != null)
			{
				for (int a = 0, len = list.getLength(); a < len; ++a)
				{
					Node n = list.item(a);
					if (n.getNodeName().equalsIgnoreCase("string"))
					{
						Node v = n.getFirstChild();
						currentParrent.add(v.getNodeValue());
					}
					else
					{
						ArrayList<Object> childNode = new ArrayList<Object>();
						currentParrent.add(childNode);

						nodeList.add(list.item(a));
					}
				}
			}
			if (currentNode.getNodeName().equalsIgnoreCase("#text"))
			{
				String s = currentNode.getNodeValue();
				if (s == null)
					s = "";
				if (s.trim().length() == 0)
				{
					Node p = currentNode.getParentNode();
					p.removeChild(currentNode);
					++count;
				}
			}
		}
		return parent;
	}

	/**
	 * Element names other than the six handled give null, and null results are dropped from the
	 * enclosing array or dict; only integer is matched case-insensitively.
	 */
	public static Object simplifyRecursiveProper(Node currentNode)
	{
		Object out = null;
		String name = currentNode.getNodeName();

		if (name.equals("array"))
		{
			NodeList list = currentNode.getChildNodes();

			ArrayList<Object> output = new ArrayList<Object>();

			for (int i = 0; i < list.getLength(); ++i)
			{
				Node s = list.item(i);

				Object o = simplifyRecursiveProper(s);
				if (o != null)
					output.add(o);
			}
			out = output;
		}
		else
			if (name.equals("dict"))
			{
				HashMap<String, Object> output = new HashMap<String, Object>();

				NodeList list = currentNode.getChildNodes();

				// Children are read as key/value pairs, so for a dict holding key n then integer
				// 3, i=0 reads both and stores {n=3}; a non-key element at an even position
				// throws.
				for (int i = 0; i < list.getLength(); i += 2)
				{
					Node keyNode = list.item(i);
					Node valueNode = list.item(i + 1);
					if (keyNode.getNodeName().equals("key"))
					{
						String key = keyNode.getFirstChild().getNodeValue();

						Object valueObject = simplifyRecursiveProper(valueNode);
						if (valueObject != null)
							output.put(key, valueObject);
					}
					else
						throw new RuntimeException(
								"expected key instead got "
										+ keyNode.getNodeName());
				}
				out = output;
			}
			else
				if (name.equals("string"))
				{
					Node child = currentNode.getFirstChild();
					out = (child == null ? null : child.getNodeValue());
				}
				else
					if (name.equals("true"))
					{
						out = new Boolean(true);
					}
					else
						if (name.equals("false"))
						{
							out = new Boolean(false);
						}
						else
							if (name.equals("real"))
							{
								Node child = currentNode.getFirstChild();
								// Double.parseDouble here and Integer.parseInt below throw
								// NumberFormatException on malformed text, which reaches the
								// caller.
								out = (child == null ? null : Double
										.parseDouble(child.getNodeValue()));
							}
							else
								if (name.equalsIgnoreCase("integer"))
								{
									Node child = currentNode.getFirstChild();
									out = (child == null ? null : Integer
											.parseInt(child.getNodeValue()));

								}
		return out;
	}

	/**
	 * Dict structure is lost here: keys and values become consecutive entries, so a dict holding
	 * key n then integer 3 becomes the nested list [n, 3].
	 */
	public static ArrayList<Object> simplifyRecursive(Node currentNode)
	{		
		ArrayList<Object> currentParrent = new ArrayList<Object>();

		NodeList list = currentNode.getChildNodes();
		if (list != null)
		{
			for (int a = 0, len = list.getLength(); a < len; ++a)
			{
				Node n = list.item(a);
				String nodeName = n.getNodeName();
				if (nodeName.equalsIgnoreCase("string")
						|| nodeName.equalsIgnoreCase("key"))
				{
					Node v = n.getFirstChild();
					// An empty string or key element yields the empty string rather than null.
					if (v == null)
					{
						String nullStr = "";
						currentParrent.add(nullStr);
					}
					else
					{
						String value = v.getNodeValue();
						currentParrent.add(value);
					}
				}
				else
					if (nodeName.equalsIgnoreCase("integer"))
					{
						Integer value;
						Node v = n.getFirstChild();
						// An empty integer element is stored as -1.
						if (v == null)
							value = -1;
						else
							value = Integer.parseInt(v.getNodeValue());
						currentParrent.add(value);
					}
					else
						if (nodeName.equalsIgnoreCase("true"))
						{
							currentParrent.add(new Boolean(true));
						}
						else
							if (nodeName.equalsIgnoreCase("false"))
							{
								currentParrent.add(new Boolean(false));
							}
							else
								if (nodeName.equalsIgnoreCase("real"))
								{
									// an empty real is stored as Integer -1
									Object value;
									Node v = n.getFirstChild();
									if (v == null)
										value = -1;
									else
										value = Double.parseDouble(v
												.getNodeValue());
									currentParrent.add(value);
								}
								else
								{
									// Any other element, including array, dict and unknown names,
									// becomes a nested list of its own converted children.
									ArrayList<Object> childNode = simplifyRecursive(n);
									currentParrent.add(childNode);
								}
			}
		}
		return currentParrent;
	}
}
