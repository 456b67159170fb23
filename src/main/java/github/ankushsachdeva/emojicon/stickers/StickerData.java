/*
 * Describes one sticker pack: its id, name, item count, icon and items. parse reads the pack
 * attributes from a stream. It then reads the icon and the item list from a separate XML file at
 * location, through IconData and StickerItemData, and returns a new StickerData that combines
 * them.
 */
package github.ankushsachdeva.emojicon.stickers;

import github.ankushsachdeva.emojicon.stickers.entity_sticker.AssetStickerContainer;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StickerData {
	private StickerData stickerData;
	private static ArrayList<AssetStickerContainer> stickerContainers;
    private int id, item_count;
	private String name, expiry_date;
	private StickerItemData[] items = null;
	public  IconData icon;
    private int preloaded;
	

	public static StickerData newInstance() {
		StickerData stickerData = new StickerData();
		 
		return stickerData;
	}

    /**
     * The last sticker element in the stream supplies the result, and its id, name and count are
     * also copied into this instance. On a fresh instance, a stream with no sticker element leaves
     * stickerData null, so the setIcon call throws; the catch prints it and null is returned. A
     * missing or non-numeric id or item_count makes parseInt throw, with the same outcome.
     */
    public StickerData parse(InputStream is, String location) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setValidating(false);
            dbFactory.setIgnoringComments(false);
            dbFactory.setIgnoringElementContentWhitespace(true);
            dbFactory.setNamespaceAware(true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("sticker");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    stickerData = new StickerData();
                    Element eElement = (Element) nNode;
                    id = Integer.parseInt(eElement.getAttribute("id"));
                    name = eElement.getAttribute("name");
                    item_count = Integer.parseInt(eElement.getAttribute("item_count"));

                    stickerData.setId(id);
                    stickerData.setName(name);
                    stickerData.setItemCount(item_count);
                }
            }

            // The stream is closed here, before location is opened for the icon and the items.
            is.close();
            stickerData.setIcon(IconData.newInstance().parse(location));
            stickerData.setItem(StickerItemData.newInstance().parse(location));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stickerData;
    }

    public void setId(int id){
        this.id = id;
    }
    public void setName(String name){
        this.name = name;
    }
    public void setExpiryDate(String expiry_date){
        this.expiry_date = expiry_date;
    }
    public void setItemCount(int item_count){
        this.item_count = item_count;
    }
    public void setIcon(IconData icon){
        this.icon = icon;
    }
    public void setPreloaded(int preloaded){
        this.preloaded = preloaded;
    }


    public int getId(){
        return this.id;
    }
    public String getName(){
        return this.name;
    }
    public String getExpiryDate(){
        return this.expiry_date;
    }
    public int getItemCount(){
        return this.item_count;
    }
    /**
     * Relative local path of the pack icon; for example, id 12 gives 12/icon.
     */
    public String getIconThumbLocal(){
        return this.id+ "/"+"icon";
    }
    public int getpreloaded(){
        return this.preloaded;
    }

    public void setItem(StickerItemData[] itemData) { this.items = itemData ; }
    public boolean haveIcon() { return (icon != null); }
    public IconData getIcon() { return icon; }
    /**
     * False for a null array and for an empty one.
     */
    public boolean haveItems() { return ((items != null) && (items.length > 0)) ; }
    public StickerItemData[] getItems() { return this.items; }
}
