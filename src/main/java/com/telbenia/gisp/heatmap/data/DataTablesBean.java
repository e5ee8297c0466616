/*
 * Collects table rows as two index-aligned lists: a description per row and the DataTablesUnit
 * geometry parsed for it. rowCount counts the rows added through setData. conversionCoord rewrites
 * each unit's coordinate text through StaticUtil.COORD_CONVERSION. getData projects the point
 * units inside a GeoExtent to screen pixels, and it adds a number taken from each description when
 * the two lists have the same length. getData loops up to rowCount, so rowCount has to agree with
 * the unit list whenever the lists are replaced whole.
 */
package com.telbenia.gisp.heatmap.data;

import com.telbenia.giscore.coord.DPoint;
import com.telbenia.giscore.map.GeoExtent;
import com.telbenia.gisp.heatmap.util.Coord;
import com.telbenia.gisp.heatmap.util.StaticUtil;

import java.util.ArrayList;

public class DataTablesBean
{
    /**
     * Changed only through its setter; nothing else in the bean writes it.
     */
    private boolean dataConvertSuccess = false;
    private int rowCount;
    private int columnCount;
    /**
     * Entry i describes dataTablesUnits entry i; getData reads an integer after the first ':' of
     * each entry.
     */
    ArrayList<String> desc = null;

    ArrayList<DataTablesUnit> dataTablesUnits = null;
    /**
     * This and minVal start at -1.0 and change only through their setters; nothing else in the
     * bean reads them.
     */
    private double maxVal = -1.0D;

    private double minVal = -1.0D;

    /**
     * Both lists start empty and both counts start at zero.
     */
    public DataTablesBean()
    {
        setRowCount(0);
        setColumnCount(0);
        this.desc = new ArrayList();
        this.dataTablesUnits = new ArrayList();
    }

    public int getRowCount()
    {
        return this.rowCount;
    }

    public int getColumnCount()
    {
        return this.columnCount;
    }

    public boolean getDataConvertSuccess()
    {
        return this.dataConvertSuccess;
    }

    public void setRowCount(int rowCount)
    {
        this.rowCount = rowCount;
    }

    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
    }

    public void setDataConvertSuccess(boolean dataConvertSuccess)
    {
        this.dataConvertSuccess = dataConvertSuccess;
    }

    public ArrayList<String> getDesc() {
        return this.desc;
    }

    public ArrayList<DataTablesUnit> getDataTablesUnits()
    {
        return this.dataTablesUnits;
    }

    /**
     * Replaces the list without touching rowCount, so a caller that loads rows this way sets
     * rowCount itself before calling getData.
     */
    public void setDesces(ArrayList<String> desc)
    {
        this.desc = desc;
        this.desc.trimToSize();
    }

    /**
     * Like setDesces, this leaves rowCount as it was; getData's loop bound still comes from
     * rowCount, not from this list's size.
     */
    public void setDataTablesUnits(ArrayList<DataTablesUnit> dataTablesUnits)
    {
        this.dataTablesUnits = dataTablesUnits;
        this.dataTablesUnits.trimToSize();
    }

    /**
     * Replaces an existing row, so index must be below the list size; rowCount is unchanged.
     */
    public void setDataTablesUnit(DataTablesUnit dataTablesUnit, int index)
    {
        this.dataTablesUnits.set(index, dataTablesUnit);
    }

    public void getDataTablesUnit(int index)
    {
        this.dataTablesUnits.get(index);
    }

    /**
     * Appending to both lists and bumping rowCount together keeps description i paired with unit
     * i, which getData relies on.
     */
    public void setData(String description, DataTablesUnit dataTablesUnit)
    {
        this.desc.add(description);
        this.dataTablesUnits.add(dataTablesUnit);

        this.rowCount += 1;
    }

    /**
     * Writes each unit's coordinate list in ArrayList text form, followed by a carriage return; a
     * point holding "127.0,37.5" gives "[127.0,37.5]\r".
     */
    public String toAllDataTablesUnitString()
    {
        StringBuffer stringBuffer = new StringBuffer();
        for (DataTablesUnit dataTablesUnit : this.dataTablesUnits) {
            stringBuffer.append(dataTablesUnit.getCoordinates() + "\r");
        }
        stringBuffer.trimToSize();
        return stringBuffer.toString();
    }

    /**
     * Rewrites every non-UTMK coordinate in place through the shared converter; points already
     * flagged UTMK keep their text, and points given only as address text have none to convert.
     */
    public void conversionCoord()
    {
        DataTablesUnit dUnit = null;
        Coord[] srcPoints = null; int j;
        int to;

        int len = this.dataTablesUnits.size();
        for (int i = 0; i < len; i++) {
            dUnit = this.dataTablesUnits.get(i);
            String type = dUnit.getType();
            if ("point".equals(type)) {
                // A point built from address text has no coordinate entry, so it is skipped rather
                // than read at index 0.
                if (dUnit.getCoordinates().isEmpty()) continue;
                Coord srcPoint = dUnit.getCoord();
                if (!srcPoint.isUTMK) {
                    DPoint dstPoint = StaticUtil.COORD_CONVERSION.Conv(srcPoint);
                    // Uses the index setter, so the list keeps its single entry and is not
                    // re-parsed.
                    dUnit.setCoordinates(srcPoint.toString(dstPoint), 0);
                }

            }
            else if ("circle".equals(type)) {
                // The text is split on commas. With exactly two parts, the first is read as a
                // Coord with a space as second argument and converted, and the second is
                // reattached unchanged, so "200 300,50" keeps its ",50". Any other number of parts
                // leaves the unit as it is.
                String[] coord = dUnit.getCoordinates().get(0).split(",");
                if (coord.length == 2) {
                    Coord srcPoint = new Coord(coord[0], " ");
                    if (!srcPoint.isUTMK) {
                        DPoint dstPoint = StaticUtil.COORD_CONVERSION.Conv(srcPoint);
                        dUnit.setCoordinates(srcPoint.toString(dstPoint) + "," + coord[1], 0);
                    }
                }
            }
            else if ("linestring".equals(type)) {
                Coord[] srcPoints1 = dUnit.getLineCoords();
                StringBuffer coordStr = new StringBuffer();
                // Rebuilds the text as "(p1,p2,...)" so that setCoordinates(String), which keeps
                // the text between parentheses, stores it back as one entry.
                coordStr.append("(");
                j = srcPoints1.length;
                for (int k = 0; k < j; k++) {
                    Coord srcPoint = srcPoints1[k];
                    if (!srcPoint.isUTMK) {
                        DPoint dstPoint = StaticUtil.COORD_CONVERSION.Conv(srcPoint);
                        coordStr.append(srcPoint.toString(dstPoint));
                    } else {
                        coordStr.append(srcPoint.toString());
                    }
                    // The last point closes the parenthesis instead of adding a separator.
                    if (k != j - 1)
                        coordStr.append(",");
                    else {
                        coordStr.append(")");
                    }

                }

                coordStr.trimToSize();
                dUnit.setCoordinates(coordStr.toString());

            }
            else if ("polygon".equals(type))
            {
                Coord[][] srcPoints2 = dUnit.getPolyCoords();
                StringBuffer coordStr = new StringBuffer();
                // Builds "((a,b),(c,d))" with one inner group per ring; setCoordinates(String)
                // splits it back into the entries "a,b" and "c,d" and stops at the closing "))".
                coordStr.append("(");
                int m = srcPoints2.length;
                for (int n = 0; n < m; n++) {
                    srcPoints = srcPoints2[n];
                    coordStr.append("(");
                    to = srcPoints.length;
                    for (int from = 0; from < to; from++) {
                        Coord srcPoint = srcPoints[from];
                        if (!srcPoint.isUTMK) {
                            DPoint dstPoint = StaticUtil.COORD_CONVERSION.Conv(srcPoint);
                            coordStr.append(srcPoint.toString(dstPoint));
                        } else {
                            coordStr.append(srcPoint.toString());
                        }
                        if (from != to - 1)
                            coordStr.append(",");
                        else {
                            coordStr.append(")");
                        }

                    }

                    if (n != m - 1)
                        coordStr.append(",");
                    else {
                        coordStr.append(")");
                    }

                }

                coordStr.trimToSize();
                dUnit.setCoordinates(coordStr.toString());
            }
        }
    }

    /**
     * Returns one int array per stored point inside the extent, holding its screen x and y; points
     * outside the extent are dropped, so the list can be empty.
     */
    public ArrayList<int[]> getData(GeoExtent extent)
    {
        int len = getRowCount();
        ArrayList dataList = new ArrayList();
        // Equal list lengths mean each unit has its own description, so each row also carries a
        // value; otherwise only screen positions are produced.
        if (this.dataTablesUnits.size() == this.desc.size()) {
            for (int i = 0; i < len; i++) {
                // getCoord returns null for non-point units, so every unit here is expected to be
                // a point; one given only as address text has no position and is left out.
                if (this.dataTablesUnits.get(i).getCoordinates().isEmpty()) continue;
                Coord srcPoint = this.dataTablesUnits.get(i).getCoord();
                if (extent.isInside(srcPoint.x, srcPoint.y)) {
                    int[] data = new int[3];
                    data[0] = extent.toScreenX(srcPoint.x);
                    data[1] = extent.toScreenY(srcPoint.y);
                    try {
                        // Takes the text after the first colon, so "count: 12" gives 12; text with
                        // no colon or with a non-integer value lands in the catch and gets -1.
                        data[2] = Integer.parseInt(this.desc.get(i).split(":")[1].trim());
                    } catch (Exception e) {
                        data[2] = -1;
                    }
                    dataList.add(data);

                }

            }

        }
        else
            for (int i = 0; i < len; i++) {
                if (this.dataTablesUnits.get(i).getCoordinates().isEmpty()) continue;
                Coord srcPoint = this.dataTablesUnits.get(i).getCoord();
                if (extent.isInside(srcPoint.x, srcPoint.y)) {
                    int[] data = new int[2];
                    data[0] = extent.toScreenX(srcPoint.x);
                    data[1] = extent.toScreenY(srcPoint.y);
                    dataList.add(data);

                }

            }

        dataList.trimToSize();

        return dataList;
    }
    public double getMaxVal() {
        return this.maxVal;
    }

    public void setMaxVal(double maxVal)
    {
        this.maxVal = maxVal;
    }

    public double getMinVal()
    {
        return this.minVal;
    }

    public void setMinVal(double minVal)
    {
        this.minVal = minVal;
    }
}
