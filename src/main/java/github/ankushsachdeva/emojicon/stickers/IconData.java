/*
 * Holds the href and thumbnail URL of a sticker pack's icon, read from an XML file on disk. parse
 * builds a fresh IconData from the file's icon elements and returns it. It also leaves the last
 * values it read in the fields of the instance it was called on.
 */
package github.ankushsachdeva.emojicon.stickers;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IconData {	
	/**
	 * Written by the setters, and also as a side effect of parse on the instance that parse is
	 * called on.
	 */
	private String href,thumb_url;
	private IconData iconData;
	
	
	public static IconData newInstance() {
		IconData instance = new IconData();
		
		return instance;
	}

    /**
     * If the file has several icon elements, the last one wins, since each pass overwrites the
     * same result. If the file is missing or malformed, the error is printed and an IconData with
     * unset fields is returned rather than null.
     */
    public IconData parse(String location) {
        iconData = new IconData();
        try (InputStream in = new FileInputStream(location)) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setValidating(false);
            dbFactory.setIgnoringComments(false);
            dbFactory.setIgnoringElementContentWhitespace(true);
            dbFactory.setNamespaceAware(true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(in);
            doc.getDocumentElement().normalize();
            NodeList nListItem = doc.getElementsByTagName("icon");
            for (int i = 0; i < nListItem.getLength(); i++) {
                Node nNode = nListItem.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    href = eElement.getAttribute("href");
                    thumb_url = eElement.getAttribute("thumb_url");
                    iconData.setHref(href);
                    iconData.setThumbUrl(thumb_url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconData;
    }
	 
	public void setHref(String href){
		 this.href = href;
	}
	 public void setThumbUrl(String thumb_url){
		 this.thumb_url = thumb_url;
	}
	 
	 public String getHref(){
		 return this.href;
	}
	 public String getThumbUrl(){
		 return this.thumb_url;
	}
		
	/**
	 * Writes the same text to the error log on every call before returning it.
	 */
	@Override
	public String toString() {
        Log.e("StickerItemData", "thumb_url=" + (thumb_url != null ? thumb_url : "null") + ", href=" + (href != null ? href : "null"));
		return "thumb_url=" + (thumb_url != null ? thumb_url : "null") + ", href=" + (href != null ? href : "null");
	}
}
