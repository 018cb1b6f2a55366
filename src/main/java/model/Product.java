package model;

/** A product of the catalogue (/all.map block 2). */
public class Product {
    public int id;
    /** Index into the item icons. */
    public int icon;
    /** Index into the item name images. */
    public int nameImage;
    public String name;
    public int price;
}
