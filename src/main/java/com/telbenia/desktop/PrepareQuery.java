/*
 * Executes a parameterised insert or update whose parameter values arrive as text. setFiledInfo
 * must be called before getQueryResult: it splits the string on | into fields, and ColumnInfo
 * parses each one. getQueryResult then binds the fields in order to the ? placeholders according
 * to their type codes. Success returns the bytes of "1", and any failure becomes uGEonException
 * code 1102.
 */
package com.telbenia.desktop;

import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.common.util.Base64;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 处理Prepare语句执行，如插入二进制
 * 
 * 
 */
public class PrepareQuery extends DtQuery
{
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Parameters in order of appearance: entry i binds placeholder i + 1. Repeated setFiledInfo
     * calls append to this list.
     */
    ArrayList<ColumnInfo> lFieldArray = new ArrayList<ColumnInfo>();

    public PrepareQuery(String query)
    {
        super(query);
    }

    public void setFiledInfo(String s)
    {
        log.debug("setFiledInfo = " + s);
        // StringTokenizer skips empty tokens, so a||b yields two fields, not three, and an empty
        // string adds none.
        StringTokenizer token = new StringTokenizer(s, "|");
        while (token.hasMoreTokens())
        {
            String sToken = token.nextToken();
            ColumnInfo colInfo = new ColumnInfo(sToken);
            lFieldArray.add(colInfo);
        }
    }

    public byte[] getQueryResult() throws uGEonException
    {
        log.debug("SQl = " + sQuery);
        long stime = System.currentTimeMillis();

        // 连接数据库
        DBConnection db = null;
        PreparedStatement pst = null;
        String sReuslt = null;
        ByteArrayInputStream bais = null;

        try
        {
            // 获得数据库连接
            db = getDBConnection();
            pst = db.prepareStatement(sQuery);

            int iLength = lFieldArray.size();
            for (int i = 0; i < iLength; i++)
            {
                ColumnInfo info = lFieldArray.get(i);
                int nStep = i + 1;
                // Type codes: 0 is a string, 1 a double, 2 a float, and 3 is Base64 decoded to a
                // binary stream; any other code only logs an error and leaves that parameter
                // unbound.
                if (info.iType == 0)
                {
                    pst.setString(nStep, info.sValue);
                }
                else if (info.iType == 1)
                {
                    // A value that does not parse as a number throws NumberFormatException, which
                    // is caught below and reported as code 1102.
                    pst.setDouble(nStep, Double.parseDouble(info.sValue));
                }
                else if (info.iType == 2)
                {
                    pst.setFloat(nStep, Float.parseFloat(info.sValue));
                }
                else if (info.iType == 3)
                {
                    byte[] bytes = Base64.decode(info.sValue);
                    bais = new ByteArrayInputStream(bytes);
                    // The decoded length is passed so the driver reads exactly those bytes from
                    // the stream.
                    pst.setBinaryStream(nStep, bais, bytes.length);
                }
                else
                    log.error("Error Field = " + nStep + " " + info.sValue);
            }

            pst.executeUpdate();
            sReuslt = "1";
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            throw new uGEonException("1102", e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (db != null) db.close();
                if (pst != null) pst.close();
                if (bais != null) bais.close();
            }
            catch (Exception e)
            {
                log.error(e.getMessage());
                throw new uGEonException("1102", e.getMessage(), e);
            }
        }
        log.debug("Query Time = " + (System.currentTimeMillis() - stime));
        return sReuslt.getBytes();
    }

    /**
     * Parses one field of the form name$type or name$type$value; binding goes by list position,
     * not by name.
     */
    private class ColumnInfo
    {
        public String sName = null;
        public int iType = -1;
        public String sValue = null;

        public ColumnInfo(String s)
        {
            StringTokenizer token = new StringTokenizer(s, "$");
            String sType = null;

            // With two tokens the value becomes the empty string, so "title$0" binds "" while
            // "id$1" fails in Double.parseDouble(""). With fewer than two tokens, nextToken throws
            // NoSuchElementException out of setFiledInfo, and tokens after the third are ignored.
            if (token.countTokens() == 2)
            {
                sName = token.nextToken();
                sType = token.nextToken();
            }
            else
            {
                sName = token.nextToken();
                sType = token.nextToken();
                sValue = token.nextToken();
            }

            if (sValue == null) sValue = "";

            if (sType != null) iType = Integer.parseInt(sType);
        }
    }
}
