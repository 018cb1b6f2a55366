package app.purchase;

/**
 * These values match the type codes that TextLayout writes into segmentTypes.
 */
public final class SegmentType {
   public static final byte TYPE_COLOR = 0;
   public static final byte TYPE_TEXT = 1;
   public static final byte TYPE_NEWLINE = 2;

   public byte findType(String text, String key) {
      return 0;
   }
}
