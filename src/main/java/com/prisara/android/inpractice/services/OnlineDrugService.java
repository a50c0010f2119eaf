/*
 * Downloads the printable XML page for one drug and turns its drugSection elements into
 * DrugSection objects. When the device reports connectivity, getSections reads the whole response
 * into a string, then runs a SAX parse with the inner handler, whose list becomes the result. The
 * handler creates a section at each drugSection start and fills its name and url from the title
 * and url elements that follow.
 */
package com.prisara.android.inpractice.services;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.prisara.android.inpractice.model.DrugSection;
import com.prisara.android.inpractice.util.ConnectivityUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class OnlineDrugService {
  private final static String ONLINE_DRUG_URL = 
    "http://www.mobile-services.example/inpractice/resources/iPadDrug/@drugName@.aspx?lg=print";
  
  public ArrayList<DrugSection> getSections(String drugName, Context context) throws Exception {
    String result = "";
    
    if (ConnectivityUtil.isConnected(context)) {
      // A slash in the drug name is first replaced with ",-s-,", and the result is URL-encoded.
      // For example, "a/b" becomes "a%2C-s-%2Cb" in the path.
      URL url = new URL(OnlineDrugService.ONLINE_DRUG_URL.replace("@drugName@", URLEncoder.encode(drugName.replace("/", ",-s-,"))));
      Log.d("OnlineDrugService", "url = " + url.toString());
      BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

        String line;
        while ((line = in.readLine()) != null) {
            // Lines are joined without newlines, and lines consisting of exactly one tab are
            // dropped; all other whitespace is kept.
            if (!line.equals("\t")) {
              Log.d("OnlineDrugService", line);
              result += line;
            }
        }
        in.close();
    } else {
      // Thrown before any parsing, so callers get no partial list when the device is offline.
      throw new Exception("No interet connection.");
    }
    
    GetSectionContentHandler handler = new GetSectionContentHandler();
    
    Log.d("OnlineDrugService", result);
    Xml.parse(result, handler);
        
    return handler.sectionList;
  }
  
  
  private class GetSectionContentHandler implements ContentHandler {
    
    private String text;
    private DrugSection section;
    public ArrayList<DrugSection> sectionList;
     
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException {
      // text is reset to empty at each element start, so it gathers character data that arrives in
      // several chunks until the next element starts.
      text += new String(ch, start, length);     
    }

    @Override
    public void endDocument() throws SAXException {
      // stub
    }

    @Override
    public void endElement(String uri, String localName, String name)
        throws SAXException {
      Log.d("OnlineDrugService", "Ending " + localName + " = " + this.text);
      // A title or url fills a field only once a drugSection has started; before that it is
      // ignored. A later title or url overwrites the current section's value.
      if (this.section != null) {
        if (localName.equals("title")) {
          this.section.name = this.text;
        } else if (localName.equals("url")) {
          this.section.url = this.text;
        }
      }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
      // stub
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException {
      // stub
    }

    @Override
    public void processingInstruction(String target, String data)
        throws SAXException {
      // stub      
    }

    @Override
    public void setDocumentLocator(Locator locator) {
      // stub
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
      // stub
    }

    @Override
    public void startDocument() throws SAXException {
      // The list is created at document start, so it is empty, not null, when the XML has no
      // drugSection.
      this.sectionList = new ArrayList<DrugSection>();
    }

    @Override
    public void startElement(String uri, String localName, String name,
        Attributes atts) throws SAXException {
      Log.d("OnlineDrugService", "Starting " + localName);
      this.text = "";
      // The section joins the list as soon as it starts, so it appears in the result even if no
      // title or url follows; those fields then keep their defaults.
      if (localName.equals("drugSection")) {
        this.section = new DrugSection();
        this.sectionList.add(this.section);
      } 
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
      // stub
    }
    
  }
}
