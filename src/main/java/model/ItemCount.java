package model;

/** An item of the catalogue (/all.map block 1), or a stack of it in the bag or the storage. */
public class ItemCount {
    public int id;
    /** Index into the item icons. */
    public int icon;
    /** Index into the item name images. */
    public int nameImage;
    public String name;
    public int price;
    public String description;
    public int count;
}
