/*
 * Turns search-response XML into a list of SearchResult objects, one per song element.
 * startElement picks which field the following text fills, characters accumulates that text and
 * writes it to the current result, and endElement moves the result into the list once its tone is
 * set. getSearchResult runs the parse and returns the list, or null on any error. The list is
 * never cleared, so each response needs a fresh parser, as SearchAsyncTaskHTTP creates.
 */
package com.galvetra.radioclassique.common.backend;

import android.util.Log;

import com.galvetra.radioclassique.common.model.SearchResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchResultParser extends DefaultHandler{
	
    private SearchResult searchResult;
    private String fullString = "";
    /**
     * Collects results across the whole parse and is returned as is by getSearchResult.
     */
    ArrayList<SearchResult> list = new ArrayList<SearchResult>();
    private static String LOG_TAG = PlayListParser.class.getName();
    /**
     * Null means the current text belongs to no field and is ignored.
     */
    private ElementType currentElement = null;
	
	public void startDocument() throws SAXException{
		
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
		// Cleared at every start tag so text from one element never leaks into the next.
		fullString = "";
		// Tag names are matched exactly, case included; any other tag stops text capture.
		switch(qName) {
			case "song" :
				searchResult = new SearchResult();
				break;
			case "name" :
				currentElement = ElementType.NAME;		
				break;
			case "title" :
				currentElement = ElementType.TITLE_SEARCH;
				break;
			case "opus" :
				currentElement = ElementType.OPUS;
				break;
			case "Interpretes" :
				currentElement = ElementType.SINGERS;
				break;
			case "duration" :
				currentElement = ElementType.DURATION;
				break;
			case "tonalite" :
				currentElement = ElementType.TONE;
				break;
			case "begin_timestamp" :
				currentElement = ElementType.BEGIN_TIMESTAMP;
				break;
			case "begin_ts" :
				currentElement = ElementType.BEGIN_TS;
				break;
			default :
				currentElement = null;
				break;
		}
	}
	
	 
	public void characters(char[] ch, int start, int length)
            throws SAXException {

        // SAX may split one element's text over several calls, so each call stores the text so far.
        fullString += new String(ch, start, length);
        // The setter gets the whole trimmed text so far on each chunk, so "Sym" then "phony 5"
        // calls setTitle("Sym") and then setTitle("Symphony 5").
        String s = fullString.trim();
        
        // A field tag before the first song finds searchResult null and throws
        // NullPointerException, which getSearchResult turns into null.
        if (currentElement != null) {
	        switch (currentElement) {	
	            case NAME :
                    searchResult.setName(s);
	            	break;
	            case OPUS :
                    searchResult.setOpus(s);
	            	break;
	            case TITLE_SEARCH :
                    searchResult.setTitle(s);
	            	break;
	            case SINGERS :    	
                    searchResult.setSinger(s);
	            	break;
	            case TONE :
                    searchResult.setTone(s);
	            	break;
	            case DURATION :  	
                    searchResult.setDuration(s);
	            	break;
	            case BEGIN_TIMESTAMP :
                    searchResult.setBegin_timestamp(s);
	            	break;
	            case BEGIN_TS :
                    searchResult.setBegin_ts(s);
	            	break;
	        }
        }
    }

	public void endElement(String uri, String name, String qName)
            throws SAXException {
		
		// Text after an end tag belongs to no field.
		currentElement = null;
		// The result is stored at the first end tag where getTone() is non-null, usually
		// </tonalite> itself; afterwards searchResult is null, so field tags after tonalite in the
		// same song meet the null case above.
		if (searchResult != null && searchResult.getTone() != null) {
            list.add(searchResult);
			searchResult = null;
		}
		
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		// External entities are never loaded
		return new InputSource(new StringReader(""));
	}
	
	/**
	 * Returns null for every failure, otherwise the list, which may be empty.
	 */
	public ArrayList<SearchResult> getSearchResult(String response) {
		
		SAXParserFactory spf = SAXParserFactory.newInstance();

        try {

            SAXParser sp = spf.newSAXParser();
    
            InputSource is = new InputSource(new StringReader(response));

            sp.parse(is, this);

        } catch (ParserConfigurationException e) {

            Log.e(LOG_TAG, e.getMessage());
            return null;

        } catch (SAXException e) {

            Log.e(LOG_TAG, e.getMessage());
            return null;

        } catch (IOException e) {
        
            Log.e(LOG_TAG, e.getMessage());
            return null;
            
        }

		catch (RuntimeException e) {
			Log.e(LOG_TAG, e.getMessage());
			return null;
		}
		
		return list;
		
    }

		
}
