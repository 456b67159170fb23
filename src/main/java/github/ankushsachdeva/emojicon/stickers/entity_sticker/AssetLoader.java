/*
 * Parses an XML asset into an AssetContainer. load opens the asset, collects one
 * AssetStickerContainer per sticker element and stores the result, which getRootData and print
 * then read. Until a load has completed, both see null.
 */
package github.ankushsachdeva.emojicon.stickers.entity_sticker;

import android.content.Context;
import android.util.Log;

import github.ankushsachdeva.emojicon.utils.IAbstractLoader;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML file of the assets, e.g.
 * {@code <container><sticker id="9001" name="Shapes" href="sticker_9001.zip"/></container>},
 * into an AssetContainer.
 */
public class AssetLoader implements IAbstractLoader {

    private static final String TAG = AssetLoader.class.getSimpleName();

    private Context context;
    private String assetName;
    private AssetContainer assetContainer;

    public AssetLoader(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    public void load() throws Exception {
        InputStream in = context.getAssets().open(assetName);
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setValidating(false);
            dbFactory.setIgnoringComments(true);
            dbFactory.setIgnoringElementContentWhitespace(true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(in);
            doc.getDocumentElement().normalize();

            ArrayList<AssetStickerContainer> stickers = new ArrayList<AssetStickerContainer>();
            // Matches sticker elements at any depth, in document order, so the pack order follows
            // the file.
            NodeList nList = doc.getElementsByTagName("sticker");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    String href = eElement.getAttribute("href");
                    // A missing or non-numeric id makes parseInt throw, which aborts the whole
                    // load. A missing href reads as empty and is stored as null.
                    stickers.add(new AssetStickerContainer(
                            Integer.parseInt(eElement.getAttribute("id")),
                            eElement.getAttribute("name"),
                            href.length() > 0 ? href : null));
                }
            }
            // Assigned only after every element has been read, so a failed load leaves the
            // previous container, or null, in place rather than a partial one.
            assetContainer = new AssetContainer(stickers.toArray(new AssetStickerContainer[stickers.size()]));
        } finally {
            // Closes the asset stream whether parsing succeeded or threw.
            in.close();
        }
    }

    @Override
    public Object getRootData() {
        return assetContainer;
    }

    @Override
    public String print() {
        // Logs at info level and returns the same text, with "null" before a successful load.
        String text = assetContainer != null ? assetContainer.toString() : "null";
        Log.i(TAG, assetName + ": " + text);
        return text;
    }
}
