/*
 * A SAX handler that reads plist-style XML, where color entries are dict elements inside an array,
 * into a list of ColorData. startDocument resets the list and text buffer. startElement opens a
 * new ColorData for each dict inside an array and starts collecting text for key and value
 * elements. endElement records the key name, stores the collected value in the field that key
 * names, or, when a dict closes, finishes the entry and appends it. getHairColors returns the list
 * once parsing is done.
 */
package com.selverel.haircolor;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HistHandler extends DefaultHandler
{
	private static final String TAG = "HistHandler";	
	
	private List<ColorData> colors;
	private ColorData hs;
	
	private StringBuffer str = null;
	private boolean buffering = false;
	private boolean arrayStarted = false;
	private boolean dictStarted = false;
	
	@Override
	public void startDocument() throws SAXException {
		colors = new LinkedList<ColorData>();
		
		str = new StringBuffer();
		
		Log.d(TAG, "histhandler, document created");
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}
	
	/**
	 * Holds the name from the last key element. It is reset to null whenever a new key element
	 * starts, so no value is assigned until that key's text has been read.
	 */
	String key;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
		// A dict seen before any array has started does not create a ColorData.
		if (localName.equals("dict") && arrayStarted) 
		{
			dictStarted = true;
			hs = new ColorData();
		}
		if (localName.equals("array"))
		{
			arrayStarted = true;
		}
		else if (localName.equals("string") || localName.equals("integer") || localName.equals("data"))
		{
			buffering = true;
			str.delete(0, str.length());
		}			
		else if (localName.equals("key"))
		{
			buffering = true;
			str.delete(0, str.length());
			key = null;
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (buffering)
			str.append(ch, start, length);
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		String theString = str.toString();
		// Buffering stays on after a key element closes, so the next end tag is treated as that
		// key's value. For example, <key>colortype</key><integer>3</integer> first sets key to
		// colortype in the last branch, and then this branch sets colortype to 3 and stops
		// buffering. A self-closing <true/> element has no text, so premium is read from the
		// element name instead.
		if (buffering && key != null)
		{

			buffering = false;

			if (key.equals("bhistogram"))
				hs.bhistogramStr = theString;	
			else if (key.equals("colorhistogram"))
				hs.colorhistogramStr = theString;
			else if (key.equals("colortype"))
				hs.colortype = Integer.parseInt(theString);
			else if (key.equals("ghistogram"))
				hs.ghistogramStr =  theString;
			else if (key.equals("meantargetB"))
				hs.meantargetB =  Integer.parseInt(theString);
			else if (key.equals("meantargetG"))
				hs.meantargetG =  Integer.parseInt(theString);
			else if (key.equals("meantargetR"))
				hs.meantargetR =  Integer.parseInt(theString);
			else if (key.equals("rhistogram"))
				hs.rhistogramStr =  theString;
			else if (key.equals("thumb"))
				hs.thumb =theString;
			else if (key.equals("totalpixels"))
				hs.totalpixels =  Integer.parseInt(theString);
			else if (key.equals("premium"))
				// boolean values are the element itself (<true/> or <false/>)
				hs.premium =  Boolean.parseBoolean(localName);
				
		}
		else if (localName.equals("dict") && dictStarted) 
		{
			dictStarted = false;
			// Converts the four histogram strings into int arrays before the entry is added to the
			// list.
			hs.update(); // this is needed
			colors.add(hs);
		}
		else if (buffering && localName.equals("key"))
		{
			// This is the end of a key element: its text becomes the current key, and buffering
			// stays on so the following value element is captured.
			key = theString;
		}
	}

	public List<ColorData> getHairColors() {
		return colors;
	}
}
