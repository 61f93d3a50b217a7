/*
 * Converts stored color values into hex strings and font strings into font descriptors. getColor
 * sends a whole number to tColorToHex, which reads its low three bytes through the byte helpers. A
 * value with a set prefix has its hex pairs reordered, and anything else is matched by name in
 * convertDelphiColor. WFRFont splits a font string and passes its color part back through
 * getColor.
 */
package wfr.com;

import java.io.Serializable;
import java.util.List;

import unnamed.a;

import wfr.util.Functions;

public class WFRAppearance {
  /**
   * Returns the string paired with the first fixed name that matches, or an empty string when none
   * match.
   */
  private static String convertDelphiColor(String colorName) {
    if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (colorName.equals(a.a(""))) {
      return a.a("");
    } else if (!colorName.equals(a.a("")) && !colorName.equals(a.a(""))) {
      if (colorName.equals(a.a(""))) {
        return a.a("");
      }
      return "";
    } else {
      return a.a("");
    }
  }

  public static String getColor(String value) {
    // Parses only to test for a whole number; any parse failure sends the value to the prefix or
    // name branches.
    boolean isInt = true;
    try {
      Integer.parseInt(value);
    } catch (Exception e) {
      isInt = false;
    }
    String color = "";
    if (isInt) {
      int i = Integer.parseInt(value);
      color = tColorToHex(i);
    } else if (value.startsWith(a.a(""))) {
      // Drops the three-character prefix; at least four characters must remain. Example: a
      // remainder of "AABBCC" becomes "CCBBAA".
      color = value.substring(3);
      color = color.substring(4, color.length()) + color.substring(2, 4) + color.substring(0, 2); // reverse the byte order of the hex value
    } else {
      color = convertDelphiColor(value);
    }
    if (color.length() > 0 && !color.equals(a.a(""))) {
      color = "" + color;
    }
    return color;
  }

  /**
   * Casting to byte and masking with 0xFF keeps bits 0 to 7 as a value from 0 to 255, never
   * negative.
   */
  private static int getRValue(int Color) {
    int n = 0xFF;
    byte bt = (byte) Color;
    return n & bt;
  }

  public static WFRFont getFont(String value) {
    return new WFRFont(value);
  }

  /**
   * Shifts bits 16 to 23 into the low byte before the same cast and mask.
   */
  private static int getBValue(int Color) {
    int n = 0xFF;
    byte bt = (byte) (Color >> 16);
    return n & bt;
  }

  private static int getGValue(int Color) {
    int n = 0xFF;
    byte bt = (byte) (Color >> 8);
    return n & bt;
  }

  private static String fix(String value) {
    if (value.length() < 2) {
      return "" + value.toUpperCase();
    } else {
      return value.toUpperCase();
    }
  }

  /**
   * -1 maps to a fixed string and other negatives to an empty one. A non-negative value is written
   * low byte first: 0x332211 gives "11", "22", "33", so "112233".
   */
  private static String tColorToHex(int i) {
    if (i == -1) {
      return a.a("");
    } else if (i < 0) {
      return "";
    } else {
      return
        fix(Integer.toHexString(getRValue(i))) +
        fix(Integer.toHexString(getGValue(i))) +
        fix(Integer.toHexString(getBValue(i)));
    }
  }

  /**
   * Its fields default to empty or false and keep those values when the input has too few parts.
   */
  public static class WFRFont implements Serializable {
    private static final long serialVersionUID = -7719607933689463627L;

    public WFRFont(String Font) {
      List sep;

      // The first branch reads parts 0 to 3. The style part needs four characters, one each for
      // bold, italic, underline and strikeout, where '1' sets the flag.
      sep = Functions.stringToList(Font, a.a(""));
      if (sep.size() > 2) {
        this.FONT = (String) sep.get(0);
        if (((String) sep.get(1)).length() > 0) {
          // A non-empty size gets a fixed suffix; an empty one stays empty.
          this.SIZE = ((String) sep.get(1) + a.a(""));
        } else {
          this.SIZE = "";
        }
        String style = (String) sep.get(2);
        this.BOLD = style.charAt(0) == '1';
        this.ITALIC = style.charAt(1) == '1';
        this.UNDERLINE = style.charAt(2) == '1';
        this.STRIKEOUT = style.charAt(3) == '1';
        this.COLOR = WFRAppearance.getColor((String) sep.get(3));
      } else {
        this.FONT = "";
        this.SIZE = "";
        this.BOLD = false;
        this.ITALIC = false;
        this.UNDERLINE = false;
        this.STRIKEOUT = false;
        this.COLOR = "";
      }
    }

    public String FONT = "";
    public String SIZE = "";
    public boolean BOLD = false;
    public boolean ITALIC = false;
    public boolean UNDERLINE = false;
    public boolean STRIKEOUT = false;
    public String COLOR = "";
  }
}
