/*
 * Walks a byte array of chunked 3D object data and consumes every field, logging chunk counts,
 * group layer names and unknown ids, but keeps no parsed values. parseObject reads a total length
 * and an 8-byte header, then dispatches on 4-byte chunk ids, tracking consumed bytes in readCnt to
 * decide when to stop. Group chunks carry child chunks. Vector children are copied out as a byte
 * block and handed to ParsingVectorData, which walks WKB geometries per layer through parseWkb.
 * parsePlaceName separately walks point records with labels. parseObject, ParsingVectorData and
 * parsePlaceName each build their own StreamReader, and errors are logged rather than thrown to
 * the caller.
 */
package com.telbenia.gisp.util;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.StreamReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * w3d파일의 object 데이터를 파싱한다.
 *
 */
public class W3dObjectParser {
    /**
     * Logger named after the runtime class, so subclasses log under their own name.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * w3d포맷 Parser function
     * @param resbytes file bytes
     * @param title title
     * @description byte array로 읽어들여 파싱한다.
     */
    public void parseObject(byte[] resbytes, String title) {
        // Total byte count of the input, used only to bound the size of vector blocks inside group
        // chunks.
        int nLength = resbytes.length;            // 파일 길이

        log.debug("오브젝트 " + title + "\t데이터 파싱 시작");

        /*********************************************************************************
         *  바이트 배열에서 W3D 데이터를 읽는다.
         *********************************************************************************/
        ByteArrayInputStream bis = new ByteArrayInputStream(resbytes);
        DataInputStream dis = new DataInputStream(bis);
        StreamReader stReader = new StreamReader(dis);
        // Byte order 1 is set before the first read, so the leading length and all chunk fields
        // use it; vector blocks and place names set their own order.
        stReader.setbyteOrder((byte) 1);

        int readCnt = 0;
        byte chunkType;
        int chunkName;
        int chunkLength;
        int length;

        // readCnt starts at 0 after this field, so length counts the bytes that follow it, header
        // included; with length 8 only the header is consumed and no chunk is read.
        length = stReader.readByteArrayInt();

        try {
            // 8바이트 헤더
            chunkType = 0;
            // The eight header bytes are counted but not kept; chunkType ends up holding only the
            // last one.
            for (int i = 0; i < 8; i++) {
                chunkType = stReader.readByteArrayByte();
                readCnt++;
            }

            // These counters only feed the summary log after the chunk loop.
            int appCnt = 0, matCnt = 0, texCnt = 0;
            // Runs until readCnt reaches length, so every read inside must add its byte size to
            // readCnt.
            for (; readCnt < length; ) {
                chunkName = stReader.readByteArrayInt();
                readCnt += 4;

                switch (chunkName) {
                    // Appearance chunk: four 4-byte ints after the id, 16 bytes, none kept.
                    case 500:                    //appearance
                        appCnt++;
                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;
                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;
                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;
                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;
                        break;

                    // Material chunk: two ints, two length-prefixed strings, then three ints; e.g.
                    // string lengths 7 and 5 give 8+4+7+4+5+12 = 40 bytes after the id.
                    case 400:                    //material
                    {
                        matCnt++;
                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;

                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;

                        int sColorLength = stReader.readByteArrayInt();
                        readCnt += 4;

                        String sColor = stReader.readByteArrayString(sColorLength);
                        // readCnt advances by the declared length, so each string read is counted
                        // as exactly that many bytes.
                        readCnt += sColorLength;

                        int fColorLength = stReader.readByteArrayInt();
                        readCnt += 4;
                        String fColor = stReader.readByteArrayString(fColorLength);
                        readCnt += fColorLength;

                        // Assigning an int to a float converts the integer value; it does not
                        // reinterpret the bits.
                        float fShininess = stReader.readByteArrayInt();
                        readCnt += 4;
                        fShininess = stReader.readByteArrayInt();
                        readCnt += 4;
                        fShininess = stReader.readByteArrayInt();
                        readCnt += 4;
                    }
                    break;

                    // Texture chunk: two ints and one length-prefixed string.
                    case 300:                    //texture
                    {
                        texCnt++;
                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;
                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;

                        int texLength = stReader.readByteArrayInt();
                        readCnt += 4;
                        String texture = stReader.readByteArrayString(texLength);
                        readCnt += texLength;
                    }
                    break;

                    // Group chunk: a length, a layer name and a child count, followed by exactly
                    // childCnt child chunks read inside this case.
                    case 1000:                    //group
                    {
                        chunkLength = stReader.readByteArrayInt();
                        readCnt += 4;

                        int nameLength = stReader.readByteArrayInt();
                        readCnt += 4;

                        String layerName = stReader.readByteArrayString(nameLength);
                        readCnt += nameLength;

                        int childCnt = stReader.readByteArrayInt();
                        readCnt += 4;

                        log.debug("start --------- Group chunkName = " + chunkName + " Layer(" + layerName + ")" + " child count = " + childCnt);

                        int meshCnt = 0, maxCnt = 0, pMaxCnt = 0;

                        // Each child starts with a 4-byte id that selects one of the branches
                        // below.
                        for (int j = 0; j < childCnt; j++) {
                            chunkName = stReader.readByteArrayInt();
                            readCnt += 4;

                            // Mesh child: length, triangle count, one skipped int, six bound
                            // doubles, depth, base Z and per-appearance point lists.
                            if (chunkName == 1400) {                //Mesh
                                meshCnt++;
                                chunkLength = stReader.readByteArrayInt();
                                readCnt += 4;

                                int trianglesCount = stReader.readByteArrayInt();
                                readCnt += 4;

                                // A 4-byte field between the triangle count and the bounds, read
                                // and discarded.
                                stReader.readByteArrayInt();
                                readCnt += 4;

                                //min bound, max bound
                                double xMin = stReader.readByteArrayDouble();
                                readCnt += 8;

                                double yMin = stReader.readByteArrayDouble();
                                readCnt += 8;

                                double zMin = stReader.readByteArrayDouble();
                                readCnt += 8;

                                double xMax = stReader.readByteArrayDouble();
                                readCnt += 8;

                                double yMax = stReader.readByteArrayDouble();
                                readCnt += 8;

                                double zMax = stReader.readByteArrayDouble();
                                readCnt += 8;

                                float depth = stReader.readByteArrayInt();
                                readCnt += 4;
                                double base_Z = stReader.readByteArrayDouble();
                                readCnt += 8;
                                int appearance_count = stReader.readByteArrayInt();
                                readCnt += 4;

                                // Each appearance holds an id and x_c points of three doubles;
                                // e.g. x_c = 2 takes 4+4+2*24 = 56 bytes.
                                for (int k = 0; k < appearance_count; k++) {
                                    // submesh
                                    int appearanceID = stReader.readByteArrayInt();
                                    readCnt += 4;

                                    int x_c = stReader.readByteArrayInt();
                                    readCnt += 4;

                                    for (int m = 0; m < x_c; m++) {
                                        double x_c_x = stReader.readByteArrayDouble();
                                        readCnt += 8;
                                        double x_c_y = stReader.readByteArrayDouble();
                                        readCnt += 8;
                                        double x_c_z = stReader.readByteArrayDouble();
                                        readCnt += 8;
                                    }
                                }
                            } else if (chunkName == 1500) {        //3DS
                                // The 1500 child reads its length, an unused int and a
                                // length-prefixed file name, nothing else.
                                maxCnt++;
                                chunkLength = stReader.readByteArrayInt();
                                readCnt += 4;

                                int pad = stReader.readByteArrayInt();
                                readCnt += 4;
                                int maxNameLength = stReader.readByteArrayInt();
                                readCnt += 4;
                                String p_filename = stReader.readByteArrayString(maxNameLength);
                                readCnt += maxNameLength;
                            } else if (chunkName == 1600) {        //PointMax
                                // The 1600 child reads the same fields as the 1500 child, then a
                                // transform type int and nine doubles, the last four discarded; a
                                // 10-byte name gives 4+4+4+10+4+72 = 98 bytes after the id.
                                pMaxCnt++;
                                chunkLength = stReader.readByteArrayInt();
                                readCnt += 4;
                                int pad = stReader.readByteArrayInt();
                                readCnt += 4;

                                int maxNameLength = stReader.readByteArrayInt();
                                readCnt += 4;

                                String p_filename = stReader.readByteArrayString(maxNameLength);
                                readCnt += maxNameLength;

                                int i_transtype = stReader.readByteArrayInt();
                                readCnt += 4;

                                double d_min_feature_size = stReader.readByteArrayDouble();
                                readCnt += 8;
                                double d_min_scale = stReader.readByteArrayDouble();
                                readCnt += 8;
                                double d_max_scale = stReader.readByteArrayDouble();
                                readCnt += 8;

                                double d_altitude = stReader.readByteArrayDouble();
                                readCnt += 8;

                                double d_feature_size = stReader.readByteArrayDouble();
                                readCnt += 8;

                                stReader.readByteArrayDouble();
                                readCnt += 8;
                                stReader.readByteArrayDouble();
                                readCnt += 8;
                                stReader.readByteArrayDouble();
                                readCnt += 8;
                                stReader.readByteArrayDouble();
                                readCnt += 8;
                            } else if (chunkName == 1700) {        //vector
                                //vector layer
                                chunkLength = stReader.readByteArrayInt();
                                readCnt += 4;
                                int layercnt = stReader.readByteArrayInt();
                                readCnt += 4;

                                //read vector polygon data to ParsingVectorData method
                                int vectorLength = chunkLength - 12;        //length - name - size
                                // vectorLength is chunkLength minus 12; e.g. 112 gives 100. A
                                // negative size, or one beyond the bytes left by readCnt, throws,
                                // and the outer catch logs it and ends the parse.
                                if (vectorLength < 0 || vectorLength > nLength - readCnt) {
                                    throw new IOException("Invalid vector chunk length = " + chunkLength);
                                }
                                // The block is copied out before parsing, so ParsingVectorData
                                // uses its own reader and a failure inside it leaves this stream
                                // positioned after the block.
                                byte[] vectorData = stReader.readByteArrayBytes(vectorLength);
                                ParsingVectorData(vectorData, layercnt);
                                readCnt += vectorLength;
                            } else {
                                // Unrecognised child ids are only logged; no bytes beyond the id
                                // are consumed.
                                log.info("UNKNOWN GROUP CHILD chunk id = " + chunkName);
                            }
                        }
                        log.info("\tPolyCube count = " + meshCnt + " 3DS count = " + maxCnt + " PointZ count = " + pMaxCnt);
                    }
                    break;

                    default:
                        log.info("UNKNOWN chunk id = " + chunkName);
                        break;
                }
            }
            log.info("Appearance count = " + appCnt + " material count = " + matCnt + " texture count = " + texCnt);
        } catch (Exception e) {
            // Any failure, including a read past the end of the array, is logged as a warning and
            // ends parsing without rethrowing; the final counts are then not logged.
            log.warn("Parse Exception " + e.toString());
        } finally {
            try {
                // Both streams are closed even when parsing failed.
                bis.close();
                dis.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }


    /**
     * vector 정보를 파싱하는 메서드
     * @param vectorData
     * @param layerCnt
     * @description vector 데이터를 파싱한다.
     */
    public void ParsingVectorData(byte[] vectorData, int layerCnt) {
        ByteArrayInputStream bis = new ByteArrayInputStream(vectorData);
        DataInputStream dis = new DataInputStream(bis);
        StreamReader stReader = new StreamReader(dis);


        try {
            // Order 0 applies only to the first gid read; after each record setDefaultByteOrder is
            // in effect, so later gid reads use the reader's default order.
            stReader.setbyteOrder((byte) 0);

            //iterator layer
            for (int i = 0; i < layerCnt; i++) {
                // Each layer is a run of records ended by a negative gid, which is the only exit
                // from a layer, so layerCnt layers need layerCnt negative markers.
                while (true) {
                    int gid = stReader.readByteArrayInt();
                    if (gid < 0)
                        break;
                    // Reads the geometry in WKB, which sets the byte order from its own first
                    // byte.
                    parseWkb(stReader);
                    // Restores the default order for the record trailer, since parseWkb left the
                    // reader at the geometry's order.
                    stReader.setDefaultByteOrder();
                    stReader.readByteArrayShort();    //override flag
                    int nLength = stReader.readByteArrayShort();    //name length
                    // A zero or negative length means no name bytes are read.
                    if (nLength > 0) {
                        String str = stReader.readByteArrayString(nLength);    //name
                        str = str.trim();
                    }
                }
            }
        } catch (IOException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            // Any error ends all remaining layers and is logged but not propagated, so parseObject
            // goes on with its next child.
            log.error(e.getMessage());
        } finally {
            try {
                bis.close();
                dis.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * wkb summery
     * @param stReader
     * @throws Exception
     * @description wkb 타입에 따른 파싱
     */
    public void parseWkb(StreamReader stReader) throws Exception {
        // Every WKB geometry, nested ones included, starts with its own order byte, which governs
        // the type and coordinates that follow.
        byte byteOrder = stReader.readByteArrayByte();
        stReader.setbyteOrder(byteOrder);
        int type = stReader.readByteArrayInt();

        // Types 1 to 3 hold 2D coordinates only, 16 bytes per point; a 3-point linestring is
        // 1+4+4+48 = 57 bytes.
        if (type == 1) {        //POINT
            double x = stReader.readByteArrayDouble();
            double y = stReader.readByteArrayDouble();
        } else if (type == 2) {        //LINESTRING
            int nPoints = stReader.readByteArrayInt();
            for (int i = 0; i < nPoints; i++) {
                double x = stReader.readByteArrayDouble();
                double y = stReader.readByteArrayDouble();
            }
        } else if (type == 3) {        //POLYGON
            int nRings = stReader.readByteArrayInt();
            for (int r = 0; r < nRings; r++) {
                int nPoints = stReader.readByteArrayInt();
                for (int i = 0; i < nPoints; i++) {
                    double x = stReader.readByteArrayDouble();
                    double y = stReader.readByteArrayDouble();
                }
            }
        } else if (type == 4) {        //MULTIPOINT
            // Multi types hold a count of complete WKB geometries, each parsed recursively with
            // its own order byte and type.
            int nGeoms = stReader.readByteArrayInt();
            for (int i = 0; i < nGeoms; i++) {
                parseWkb(stReader);    // recursive call
            }
        } else if (type == 5) {        //MULTILINESTRING
            int nGeoms = stReader.readByteArrayInt();
            for (int i = 0; i < nGeoms; i++) {
                parseWkb(stReader);    // recursive call
            }
        } else if (type == 6) {        //MULTIPOLYGON
            int nGeoms = stReader.readByteArrayInt();
            for (int i = 0; i < nGeoms; i++) {
                parseWkb(stReader);    // recursive call
            }
        } else {
            // An unknown type consumes only the order byte and type, then returns normally.
            log.warn("Error:Unknown geometry type. = " + type);
        }
    }


    /**
     * place name 정보를 파싱하는 메서드
     * @param poiResult
     * @description parsing placeName
     */
    public void parsePlaceName(byte[] poiResult) {
        ByteArrayInputStream bis = new ByteArrayInputStream(poiResult);
        DataInputStream dis = new DataInputStream(bis);
        StreamReader stReader = new StreamReader(dis);

        try {
            // Header: an order byte for the header ints, a type that is later overwritten, and the
            // record count.
            byte endian = stReader.readByteArrayByte();
            stReader.setbyteOrder(endian);
            int type = stReader.readByteArrayInt();
            int dataCount = stReader.readByteArrayInt();

            for (int i = 0; i < dataCount; i++) {
                // The size is read but not used; coordinates are read only for type 1, 16 bytes
                // after the type.
                int nLength = stReader.readByteArrayInt();        //WkbSize
                byte wkbByteOrder = stReader.readByteArrayByte();    //WkbByteOrder
                stReader.setbyteOrder(wkbByteOrder);
                type = stReader.readByteArrayInt();                //WkbType
                if (type == 1) {                                //point position
                    double x = stReader.readByteArrayDouble();
                    double y = stReader.readByteArrayDouble();
                }
                // Trailer fields use the default order, not the WKB order set above.
                stReader.setDefaultByteOrder();
                short flag = stReader.readByteArrayShort();                    //NameOverride
                short nameLength = stReader.readByteArrayShort();            //label length
                // A negative length throws; the catch logs it and the rest of the records are not
                // read.
                if (nameLength < 0) {
                    throw new IOException("Invalid label length = " + nameLength);
                }
                byte[] buf = new byte[nameLength];
                // Label bytes are read from the DataInputStream directly rather than through
                // stReader, and new String decodes them with the platform default charset.
                dis.read(buf);
                String label = new String(buf);
            }
            // One trailing int after all records.
            int paddingLength = stReader.readByteArrayInt();        //padding
        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            try {
                bis.close();
                dis.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }
}
