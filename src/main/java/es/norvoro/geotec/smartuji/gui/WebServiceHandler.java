package es.norvoro.geotec.smartuji.gui;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class that handles the responses from web service callbacks
 */
public class WebServiceHandler extends DefaultHandler {

    /**
     * Vector which contains the list retrieved
     */
    private Vector<String> list;

    private StringBuilder string;

    /**
     * Method that return the list
     *
     * @return Vector of strings retrieved from webservice
     */
    public Vector<String> getList() {
        return list;
    }

    @Override
    public void startDocument() throws SAXException {
        // The buffer and list are rebuilt for every parsed document, so a reused handler does not
        // keep results from a previous response.
        this.string = new StringBuilder();
        this.list = new Vector<>();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text in several chunks, so the text is accumulated rather
        // than replaced.
        this.string.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only elements whose local name is "return" are collected, and localName is filled only
        // by a namespace-aware parser.
        if (localName.equals("return")) {
            try {
                // Values are URL-decoded, so "%20" and "+" both become a space.
                this.list.add(URLDecoder.decode(this.string.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e("IndoorNavigation", e.getMessage(), e);
            }
        }
        // The buffer is cleared at every end tag, so text from other elements never reaches the
        // next "return" value.
        this.string.setLength(0);
    }
}
