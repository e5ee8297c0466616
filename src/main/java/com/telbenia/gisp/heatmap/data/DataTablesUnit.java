/*
 * Parses one location text into a typed geometry. A "linestring", "polygon" or "circle" prefix
 * selects that type and a matching style. Any other text becomes a point, which is either an "x,y"
 * pair or kept as address text. Coordinate text is stored as a list of strings, one per
 * parenthesised group, and the get...Coords methods turn it into Coord objects on demand. Per-unit
 * attribute values go into a map that is created on first use.
 */
package com.telbenia.gisp.heatmap.data;

import com.telbenia.gisp.heatmap.util.Coord;
import com.telbenia.gisp.heatmap.util.DataStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.util.ArrayUtil;

public class DataTablesUnit
{
  /**
   * Order matters: the constructor's switch picks the style by the index of the matching entry
   * here.
   */
  public static final String[] TYPES = {
    "linestring", "polygon", "circle" };
  private String location;
  private String type;
  private ArrayList<String> coordinates;
  private boolean isPoi;
  private DataTablesStyle style;
  /**
   * Created on the first setData call, so getDataItem returns null for every name until then.
   */
  private HashMap<String, String> data = null;
  
  /**
   * The text is lowercased, stripped of double quotes and trimmed first. For example, "POLYGON ((1
   * 2,3 4))" matches index 1 and, with the word removed, stores ["1 2,3 4"].
   */
  public DataTablesUnit(String location)
  {
    this.coordinates = new ArrayList();
    String lowerLocation = location.toLowerCase().replaceAll("\"", "").trim();
    Pattern p = null;
    boolean isPoint = true;
    for (int i = 0; i < TYPES.length; i++)
    {
      String pattern = TYPES[i];
      p = Pattern.compile("^" + pattern + ".*");
      Matcher m = p.matcher(lowerLocation);
      if (m.matches())
      {
        // type is set before setCoordinates because that method picks its parsing by type.
        this.type = pattern;
        // replace removes every occurrence of the type word, not just the prefix.
        setCoordinates(lowerLocation.replace(pattern, "").trim());
        isPoint = false;
        switch (i)
        {
        case 0: 
          this.style = new LineStringStyle();
          break;
        case 1: 
          this.style = new PolygonStyle();
          break;
        case 2: 
          this.style = new CircleStyle();
          break;
		default:
			break;
        };
        
        break;
      }
    }
    
    if (isPoint)
    {
      // Set before isLocationPoi, whose call to setCoordinates must see "point" to store the pair
      // whole.
      this.type = "point";
      setPoi(isLocationPoi(lowerLocation));
      this.style = new MarkerStyle();
    }
  }

  /**
   * Builds a point the same way but leaves style null; the second argument is not read.
   */
  public DataTablesUnit(String location, Object check)
  {
    this.coordinates = new ArrayList();
    String lowerLocation = location.toLowerCase().replaceAll("\"", "")
      .trim();
    this.type = "point";
    setPoi(isLocationPoi(lowerLocation));
  }

  /**
   * Returns true for text with a comma whose two parts both parse as numbers. It stores that text
   * as the coordinate when their sum is positive and nulls location otherwise, so "127.0,37.5" is
   * stored and "0,0" is not. Text without a comma, or with a non-numeric part such as "Seoul,
   * Korea", is kept as location and gives false.
   */
  private boolean isLocationPoi(String location)
  {
    if (!DataStringUtil.isEmpty(location)) {
      int poiStatus = location.indexOf(",");

      if (poiStatus != -1)
      {
        try
        {
          String[] tmpStr = location.split(",");
          if (tmpStr.length == 2) {
            Double x = Double.valueOf(Double.parseDouble(tmpStr[0]));
            Double y = Double.valueOf(Double.parseDouble(tmpStr[1]));
            if (x.doubleValue() + y.doubleValue() > 0.0D)
            {
              setCoordinates(location);
            }
            else
              this.location = null;
          }
        }
        catch (NumberFormatException e) {
          this.location = location;
          return false;
        }

        return true;
      }this.location = location;
    }

    return false;
  }

  public String getLocation() {
    return this.location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public ArrayList<String> getCoordinates() {
    return this.coordinates;
  }

  /**
   * Replaces an existing entry, so the list must already hold index num.
   */
  public void setCoordinates(String coordinates, int num) {
    this.coordinates.set(num, coordinates);
  }

  /**
   * Reads entry 0, so it throws IndexOutOfBoundsException for a point stored only as address text;
   * callers check getCoordinates().isEmpty() first.
   */
  public Coord getCoord()
  {
    if ("point".equals(this.type)) {
      return new Coord(this.coordinates.get(0));
    }
    return null;
  }

  /**
   * Reads only entry 0; each comma-separated part becomes a Coord parsed with a space as second
   * argument.
   */
  public Coord[] getLineCoords()
  {
    if ("linestring".equals(this.type)) {
      String[] coordStr = this.coordinates.get(0).split(",");
      Coord[] coords = new Coord[coordStr.length];
      int len = coordStr.length;
      for (int i = 0; i < len; i++) {
        coords[i] = new Coord(coordStr[i], " ");
      }
      return coords;
    }
    return null;
  }

  /**
   * One row per stored group, so each parenthesised ring becomes its own Coord array.
   */
  public Coord[][] getPolyCoords() {
    if ("polygon".equals(this.type)) {
      int len = this.coordinates.size();
      Coord[][] coords = new Coord[len][];
      for (int i = 0; i < len; i++) {
        String[] coordStr = this.coordinates.get(i).split(",");
        Coord[] subCoords = new Coord[coordStr.length];
        int subLen = coordStr.length;
        for (int j = 0; j < subLen; j++) {
          subCoords[j] = new Coord(coordStr[j], " ");
        }
        coords[i] = subCoords;
      }
      return coords;
    }
    return null;
  }

  /**
   * A point keeps the text whole. For the three TYPES, each ')' not directly after another ')'
   * closes a group, and the bytes from the last '(' (or after "((") are added; "))" ends the scan.
   * Text without parentheses adds nothing.
   */
  public void setCoordinates(String coordinates)
  {
    this.coordinates.clear();
    if ("point".equals(this.type)) {
      this.coordinates.add(coordinates);
    } else {
      byte[] buf = coordinates.getBytes();
      byte[] dst = null;
      if ((TYPES[0].equals(this.type)) || (TYPES[1].equals(this.type)) || (TYPES[2].equals(this.type)))
      {
        int length = buf.length;
        int start = 0;
        int end = 0;
        int backUpEnd = 0;
        for (int i = 0; i < length; i++) {
          // 40 and 41 are the ASCII codes for '(' and ')'.
          if (buf[i] == 40) {
            if (buf[(i + 1)] == 40)
              start = i + 2;
            else {
              start = i + 1;
            }
          }
          if (buf[i] == 41) {
            if (buf[(i - 1)] == 41)
              break;
            end = i;
          }
          // backUpEnd holds the end of the last group written, so each group is added once, on the
          // ')' that ends it.
          if (end > backUpEnd) {
            backUpEnd = end;
            dst = new byte[end - start];
            ArrayUtil.arraycopy(buf, start, dst, 0, end - start);

            this.coordinates.add(new String(dst));
          }
        }

      }
      else
      {
        // A type set through setType outside TYPES keeps the whole text as a single entry.
        this.coordinates.add(coordinates);
      }
    }
    this.coordinates.trimToSize();
  }

  public void setPoi(boolean isPoi) {
    this.isPoi = isPoi;
  }

  /**
   * Every non-point type counts as POI.
   */
  public boolean isPoi() {
    if ("point".equals(this.type)) {
      return this.isPoi;
    }
    return true;
  }

  public DataTablesStyle getStyle() {
    return this.style;
  }

  public void setStyle(DataTablesStyle style) {
    this.style = style;
  }

  /**
   * Pairs names with values by index, so value must be at least as long as names.
   */
  public void setData(ArrayList<String> names, ArrayList<String> value)
  {
    if (this.data == null) {
      this.data = new HashMap();
    }

    for (int i = 0; i < names.size(); i++)
      this.data.put(names.get(i), value.get(i));
  }

  public void setData(String name, String value)
  {
    if (this.data == null) {
      this.data = new HashMap();
    }
    this.data.put(name, value);
  }

  public String getDataItem(String name) {
    if (this.data == null) {
      return null;
    }

    return this.data.get(name);
  }
}
