package es.norvoro.geotec.smartuji.gui;

import java.util.ArrayList;

/**
 * Class for use in the dialog selection when you want to include some full text with their equivalent image
 */
public class TextAndImage {
    /**
     * String with full text
     */
    private String text;
    /**
     * String with short text
     */
    private String shortText;
    /**
     * Id of the image resource to be used as a prefix for this item
     */
    private int resourceId;

    /**
     * Indicates whether we have short text
     */
    private boolean hasShortText;

    /**
     * Builds an item with the corresponding text and image given as parameters
     *
     * @param text        Text for this item
     * @param resourceId  Id of the image resource to be used as a prefix for this item
     */
    public TextAndImage(String text, int resourceId) {
        this.text = text;
        this.resourceId = resourceId;

        // Without a short text, getText and toString both return the plain text.
        hasShortText = false;
    }

    /**
     * Builds an item with the corresponding text and image given as parameters
     *
     * @param text        Text for this item
     * @param shortText   Short text returned by toString(), while getText() appends it to `text`
     * @param resourceId  Id of the image resource to be used as a prefix for this item
     */
    public TextAndImage(String text, String shortText, int resourceId) {
        this.text = text;
        this.resourceId = resourceId;
        this.shortText = shortText;

        // With a short text, the list shows the short form while getText returns the combined
        // form.
        hasShortText = true;
    }

    /**
     * Gets the text
     *
     * @return Text for this item
     */
    public String getText() {
        // For example, text "Library" and short text "LB" give "Library (LB)".
        return hasShortText ? text + " (" + shortText + ")" : text;
    }

    /**
     * Gets the image id
     *
     * @return Id of the image resource to be used as a prefix for this item
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * Returns the short text if there is one, otherwise the full text
     */
    @Override
    public String toString() {
        // Two items can share a toString value while their getText values differ.
        return hasShortText ? shortText : getText();
    }

    /**
     * Transforms from the String[] to ArrayList<TextAndImage>
     *
     * @param uriNames     String of the node's name
     * @param drawableUris Ids of the images
     * @return ArrayList with the name and the image
     */
    public ArrayList<TextAndImage> buildList(String[] uriNames, int[] drawableUris) {
        // drawableUris must have at least as many entries as uriNames. Items keep the order of
        // uriNames, and an empty uriNames gives an empty list.
        ArrayList<TextAndImage> lst = new ArrayList<>();

        for (int i = 0; i < uriNames.length; i++) {
            lst.add(new TextAndImage(uriNames[i], drawableUris[i]));
        }

        return lst;
    }

    /**
     * Transforms from the String[] to ArrayList<TextAndImage>
     *
     * @param uriNames     String of the node's name
     * @param drawableUris Id of the image
     * @return ArrayList<TextAndImage>
     */
    public ArrayList<TextAndImage> buildList(String[] uriNames, int drawableUris) {
        // Every item gets the same image id.
        ArrayList<TextAndImage> lst = new ArrayList<>();

        for (int i = 0; i < uriNames.length; i++) {
            lst.add(new TextAndImage(uriNames[i], drawableUris));
        }

        return lst;
    }

    /**
     * Transforms from the String[] to ArrayList<TextAndImage>
     *
     * @param uriNames     String of the node's name
     * @param shortNames   Short names of the nodes
     * @param drawableUris Ids of the images
     * @return ArrayList<TextAndImage>
     */
    public ArrayList<TextAndImage> buildList(String[] uriNames, String[] shortNames, int[] drawableUris) {
        // shortNames and drawableUris must each be at least as long as uriNames. Entries are
        // paired by index.
        ArrayList<TextAndImage> lst = new ArrayList<>();

        for (int i = 0; i < uriNames.length; i++) {
            lst.add(new TextAndImage(uriNames[i], shortNames[i], drawableUris[i]));
        }

        return lst;
    }

    /**
     * Transforms from the String[] to ArrayList<TextAndImage>
     *
     * @param uriNames     String of the node's name
     * @param shortNames   Short names of the nodes
     * @param drawableUris Id of the image
     * @return ArrayList<TextAndImage>
     */
    public ArrayList<TextAndImage> buildList(String[] uriNames, String[] shortNames, int drawableUris) {
        // All items get the same image, and each has its own short name.
        ArrayList<TextAndImage> lst = new ArrayList<>();

        for (int i = 0; i < uriNames.length; i++) {
            lst.add(new TextAndImage(uriNames[i], shortNames[i], drawableUris));
        }

        return lst;
    }

}
