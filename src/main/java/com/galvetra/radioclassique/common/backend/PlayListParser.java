/*
 * Builds a PlayList from playlist XML by acting as its own SAX callback: getPlayList runs the
 * parser, startElement creates a Transmission, Song or Animator as each container opens,
 * characters fills their fields, and endElement attaches each finished object to its parent. The
 * fields below carry the parse state between callbacks, so every call depends on what earlier ones
 * left behind. Nothing is reset before a parse, so a second getPlayList on the same instance
 * starts from the previous document's state.
 */
package com.galvetra.radioclassique.common.backend;

import android.util.Log;

import com.galvetra.radioclassique.common.model.Animator;
import com.galvetra.radioclassique.common.model.PlayList;
import com.galvetra.radioclassique.common.model.Song;
import com.galvetra.radioclassique.common.model.Transmission;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlayListParser extends DefaultHandler {

    private static String LOG_TAG = PlayListParser.class.getName();

    /**
     * Text of the previous characters call, untrimmed, kept so the next chunk of the same element
     * can be joined to it.
     */
    private String fullString = "";

    private PlayList playList;
    private Transmission currentTransmission;
    private Song currentSong;
    private Animator currentAnimator;
    /**
     * Type of the latest start or end tag seen; endElement also writes it, so text after a closing
     * tag is filed under that tag.
     */
    private ElementType currentElement;
    /**
     * Enclosing TRANSMISSION, SONG or PODCAST, which decides where the shared child tags DATE,
     * TITLE and DESCRIPTION are stored.
     */
    private ElementType currentMainElement;
    /**
     * Element of the previous characters call, compared with currentElement to detect split text.
     */
    private ElementType oldElement;

    /**
     * Only container tags create objects here; ANIMATOR leaves currentMainElement unchanged, and
     * endElement never resets it, so after a song closes it stays SONG until the next
     * transmission, song or podcast opens.
     */
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        currentElement = ElementType.getType(qName);

        switch (currentElement) {

            case PLAYLIST:
                playList = new PlayList();
                break;
            case TRANSMISSION:
                Log.d(PlayListParser.class.getName(),"NEW Emission");
                currentTransmission = new Transmission();
                // The uid attribute is optional; without it the transmission's uid is left
                // untouched.
                if(atts.getValue("uid") != null) {
                	currentTransmission.setUid(atts.getValue("uid"));
                }
                currentMainElement = ElementType.TRANSMISSION;
                break;
            case ANIMATOR:
                currentAnimator = new Animator();
                break;
            case SONG:
                currentSong = new Song();
                currentMainElement = ElementType.SONG;
                break;
            case PODCAST:
            	currentMainElement = ElementType.PODCAST;
            	break;

        }

    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // SAX may split one element's text over several calls. A chunk for the same element as
        // the previous one is appended to the earlier text before trimming, so "Rock ", "&" then
        // " Roll" reach the setter as "Rock & Roll". Text that trims to empty is not stored.
        String chunk = new String(ch, start, length);
        // Example: after </title> the whitespace that follows arrives with both values TITLE, so
        // "Rock & Roll" + "\n  " trims back to "Rock & Roll" and the title is set again to the
        // same value.
        if (oldElement != null && oldElement == currentElement)
            chunk = fullString + chunk;
        String s = chunk.trim();

        if (!s.isEmpty()) {

            Log.d(PlayListParser.class.getName(), "CURRENT ELEMENT " + currentElement);

            switch (currentElement) {

                // This URL goes on the playlist itself, not on the current animator.
                case URLPHOTOANIMATOR:
                    playList.setUrl(s);
                    break;
                case DATE:
                    Log.d(PlayListParser.class.getName(), "DATE " + currentMainElement);
                    // A date belongs to the transmission under TRANSMISSION, is dropped under
                    // PODCAST, and otherwise goes to the current song.
                    if(currentMainElement == ElementType.TRANSMISSION)
                        currentTransmission.setDateTime(s);
                    else{
                    	if(currentMainElement != ElementType.PODCAST)
                        currentSong.setDateTime(s);
                    }
                    break;
                case TITLE:
                    // Any main element other than TRANSMISSION, PODCAST included, sends the title
                    // to currentSong.
                    if (currentMainElement == ElementType.TRANSMISSION) {
                        Log.d(PlayListParser.class.getName(), "TRANSMISSION TITLE " + s);
                        currentTransmission.setTitle(s);
                    } else
                        currentSong.setTitle(s);

                    if (s.equals(new String("")) || s == null) {
                        Log.d(PlayListParser.class.getName(), "not title");
                    }
                    break;
                case DESCRIPTION:
                    if (currentMainElement == ElementType.TRANSMISSION) {
                        Log.d(PlayListParser.class.getName(), "TRANSMISSION DESC " + s);
                        currentTransmission.setDescription(s);
                    } else {
                        Log.d(PlayListParser.class.getName(), "SONG DESC " + s);
                        currentSong.setDescription(s);
                    }
                    break;
                case ARTIST:
                    Log.d(PlayListParser.class.getName(), "SONG ARTIST " + s);
                    currentSong.setArtist(s);
                    break;
                case NAMEANIMATOR:
                    currentAnimator.setName(s);
                    break;
                case PHOTOANIMATOR:
                    currentAnimator.setUrlPhoto(s);
                    break;
                // Start and end dates always go to the current transmission, whatever the main
                // element is.
                case DATE_DEBUT:
                    currentTransmission.setDate_debut(s);
                    break;
                case DATE_FIN:
                    currentTransmission.setDate_fin(s);
                    break;
            }
        }
        // The untrimmed text is kept so spaces at chunk edges survive the next join; the setters
        // are called again on each chunk, and the last call holds the whole value.
        fullString = chunk;
        oldElement = currentElement;
    }

    /**
     * Attaches finished objects: a transmission to the playlist, a song or an animator to the
     * current transmission.
     */
    public void endElement(String uri, String name, String qName)
            throws SAXException {

        currentElement = ElementType.getType(qName);

        switch (currentElement) {

            case TRANSMISSION:
                Log.d("PlayListParser", "addTransmission " + currentTransmission.getTitle() + ", date "
                        + currentTransmission.getDateTime());
                // A transmission is added only at its end tag, after its songs and animator have
                // been attached to it.
                playList.addTransmission(currentTransmission);
                break;
            case SONG:
                    Log.d("PlayListParser", "addSond " + currentSong.getTitle());
                    currentTransmission.addSong(currentSong);
                break;
            case ANIMATOR:
                currentTransmission.setAnimator(currentAnimator);

                if (currentAnimator.getName() == "" || currentAnimator.getName() == null) {
                    Log.d(PlayListParser.class.getName(), "not author");
                }
                break;

        }
    }

    /**
     * Logs only the last text chunk, not the whole document.
     */
    public void endDocument() {
        Log.d(PlayListParser.class.getName(), "endDocument " + fullString);
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        // External entities are never loaded
        return new InputSource(new StringReader(""));
    }


    /**
     * Returns the playlist built from the PLAYLIST element, or null when the parser cannot be
     * created, the XML is malformed, reading fails, or a runtime error is thrown, such as a song
     * tag arriving before any transmission.
     */
    public PlayList getPlayList(String response) {
        PlayList playlist = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser sp = spf.newSAXParser();
            InputSource is = new InputSource(new StringReader(response));
            sp.parse(is, this);
            // Assigned only after parse returns normally, so a failed parse never yields a partly
            // built playlist.
            playlist = playList;
        } catch (ParserConfigurationException e) {
            Log.e(LOG_TAG, e.getMessage());
        } catch (SAXException e) {
            Log.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return playlist;
    }

    public void startDocument() throws SAXException {

    }
}
