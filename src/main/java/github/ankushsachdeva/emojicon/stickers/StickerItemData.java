/*
 * Describes one item of a sticker pack and parses all item elements of an XML file into an array.
 * Each element becomes a new StickerItemData with its id, media type, href and thumbnail URL. The
 * pack id and the preloaded flag are left for the caller to set.
 */
package github.ankushsachdeva.emojicon.stickers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StickerItemData {
	private StickerItemData stickerItemData;
    private StickerItemData[] stickerItemDatas;
	/**
	 * Static, so it is shared by every instance and replaced at the start of each parse call;
	 * parse calls on different instances overwrite the same working list.
	 */
	private static ArrayList<StickerItemData> itemList;
	private int id, item_id;
	private String media_type,href,thumb_url;
    private int preloaded;
	
	public static StickerItemData newInstance() {
        StickerItemData stickerItemData = new StickerItemData();
		
		return stickerItemData;
	}


    /**
     * Items keep their document order. On any error, including a missing or non-numeric id, the
     * stack trace is printed and the array from this instance's previous successful parse is
     * returned, or null if there was none.
     */
    public StickerItemData[] parse(String location) {
		
		try (InputStream in = new FileInputStream(location)) {
			itemList = new ArrayList<StickerItemData>();
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setValidating(false);
			dbFactory.setIgnoringComments(false);
			dbFactory.setIgnoringElementContentWhitespace(true);
			dbFactory.setNamespaceAware(true);
			
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(in);
			doc.getDocumentElement().normalize();
						
			NodeList nListItem = doc.getElementsByTagName("item");

			for (int i = 0; i < nListItem.getLength(); i++) {
				Node nNode = nListItem.item(i);
				 if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					 	stickerItemData = new StickerItemData();
				         Element eElement = (Element) nNode;
				         // The fields of the instance that parse runs on are overwritten as well,
				         // so after parse they hold the last item's values.
				         id = Integer.parseInt(eElement.getAttribute("id"));
				         media_type = eElement.getAttribute("media_type");
				         href = eElement.getAttribute("href");
				         thumb_url = eElement.getAttribute("thumb_url");
				         
				         stickerItemData.setId(id);
				         stickerItemData.setMediaType(media_type);
				         stickerItemData.setHref(href);
				         stickerItemData.setThumbUrl(thumb_url);
				         itemList.add(stickerItemData);				         
				 	}
			}
            // toArray fills the pre-sized array in list order. A file with no item elements gives
            // a zero-length array rather than null.
            stickerItemDatas = new StickerItemData[itemList.size()];
            stickerItemDatas = itemList.toArray(stickerItemDatas);
            in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return stickerItemDatas;
	}
	
	 public void setId(int id){
		 this.id = id;
	 }
	 public void setStickerId(int item_id){
		 this.item_id = item_id;
	 }
	 public void setMediaType(String media_type){
		 this.media_type = media_type;
	 }
	 public void setHref(String href){
		 this.href = href;
	 }
	 public void setThumbUrl(String thumb_url){
		 this.thumb_url = thumb_url;
	 }
	 
	 public int getId(){
		 return this.id;
	 }
	 public int getStickerId(){
		 return this.item_id;
	 }
	 public String getMediaType(){
		 return this.media_type;
	 }
	 public String getHref(){
		 return this.href;
	 }
	 public String getThumbUrl(){
		 return this.thumb_url;
	 }
	 /**
	  * Relative local path of the thumbnail; for example, pack id 7 and item id 3 give 7/3. parse
	  * never sets the pack id, so it stays 0 until setStickerId is called.
	  */
	 public String getThumbLocal(){
		 return this.item_id+"/"+this.id;
	 }
    public int getPreloaded(){
        return this.preloaded;
    }
    public void setPreloaded(int preloaded){
        this.preloaded = preloaded;
    }

	@Override
    public String toString() {
        return "id=" + id + ", item_id=" + item_id + ", media_type=" + (media_type != null ? media_type : "null") + ", thumb_url=" + (thumb_url != null ? thumb_url : "null")
                + ", href=" + (href != null ? href : "null");
    }
}
