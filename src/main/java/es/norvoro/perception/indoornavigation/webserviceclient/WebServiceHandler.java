/*
 * Collects the text of each "return" element, URL-decoded as UTF-8, into a list that callers read
 * through getList after parsing. Character text builds up in one shared buffer that is cleared at
 * every closing tag.
 */
package es.norvoro.perception.indoornavigation.webserviceclient;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class that deals with XML data received from the web service
 * 
 *
 */
public class WebServiceHandler extends DefaultHandler
	{
		private StringBuilder string;
		private Vector<String> list;
		/**
		 * @return a vector with the output of the web service
		 */
		public Vector<String> getList()
			{
				// Null until startDocument has run.
				return list;
			}
		
		@Override
		public void startDocument() throws SAXException
			{
				string = new StringBuilder();
				list = new Vector<String>();
			}
		
		@Override
		public void characters(char[] ch, int start, int lenght) throws SAXException
			{
				string.append(ch, start, lenght);
			}
		
		@Override
		public void endElement(String uri, String localName, String qualiffierName) throws SAXException
			{
				// A parser that is not namespace-aware may leave localName empty, so no value
				// would be collected.
				if (localName.equals("return"))
					{
						try
							{
								list.add(URLDecoder.decode(string.toString(), "UTF-8"));						
							}
						catch (UnsupportedEncodingException e)
							{
								Log.e("IndoorNavigation", e.getMessage(), e);
							}
					}
				// Clearing at every closing tag, not only at "return", keeps text from other
				// elements out of the next value.
				string.setLength(0);
			}
	}
