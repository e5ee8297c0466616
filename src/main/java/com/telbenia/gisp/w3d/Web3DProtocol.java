/*
 * Assembles the 3D response packet. setVectorBytes wraps vector data in a node named "VECTORDATA",
 * and setObjectBytes stores object bytes as given. makeW3dProtocol writes an eight-byte header,
 * then the vector section, then the object section. getW3dObjectData prefixes that packet with its
 * length. The setters must run before these two builders, and a failure is logged rather than
 * thrown.
 */
package com.telbenia.gisp.w3d;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.ByteConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class Web3DProtocol {

  private byte[] w3dObjectBytes = null;
  private byte[] w3dVectorBytes = null;

  protected final Logger log = LoggerFactory.getLogger(getClass());
  public Web3DProtocol() {
  }

  public void setObjectBytes(byte[] objBytes){
    w3dObjectBytes = objBytes;
  }

  public void setVectorBytes(byte[] vecBytes, int layerCnt){
    ByteArrayOutputStream bio = null;
    DataOutputStream dio = null;
    String bName = "VECTORDATA";
    ByteConverter bCon = new ByteConverter();

    try{
      // With null input the field keeps whatever it held before.
      if (vecBytes != null ){
        bio = new ByteArrayOutputStream();
        dio = new DataOutputStream(bio);
        //将空间数据组织成一个layer节点

        dio.write(bCon.conInt2Bytes(1000));//保留字
        // For "VECTORDATA" the header length is 16+10=26.
        dio.write(bCon.conInt2Bytes(16+bName.getBytes().length));
        dio.write(bCon.conInt2Bytes(bName.getBytes().length));
        dio.write(bName.getBytes());
        dio.write(bCon.conInt2Bytes(1));//只有一个LAYER

        dio.write(bCon.conInt2Bytes(1700));//图层身份 LAYER
        // The length counts 12 bytes beyond the payload, so 100 bytes of vector data gives 112.
        dio.write(bCon.conInt2Bytes(12 + vecBytes.length));//图层数据长度
        dio.write(bCon.conInt2Bytes(layerCnt));
        dio.write(vecBytes);

        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the written
        // bytes.
        bio.close();
        dio.close();

        //将bio作为一整个数据byte[]包。
        w3dVectorBytes = bio.toByteArray();
      }
    }catch(Exception e){
      log.error(e.getMessage());
    }
  }

  public byte[] getPlaceNameBytes(byte[] pnBytes){
    ByteArrayOutputStream bio = null;
    DataOutputStream dio = null;

    try{
      if (pnBytes == null)
        return null;

      bio = new ByteArrayOutputStream();
      dio = new DataOutputStream(bio);
      //将地名数据组织成一个layer节点

      dio.writeByte(0);                     //标识字
      // writeInt writes four big-endian bytes. The length counts the flag byte and itself, so 20
      // bytes of place names gives 25.
      dio.writeInt(pnBytes.length+5);       //地名数据长度
      dio.write(pnBytes);

      bio.close();
      dio.close();

      return bio.toByteArray();
    }catch(Exception e){
      log.error(e.getMessage());
      return null;
    }
  }

  public byte[] makeW3dProtocol(){
    ByteArrayOutputStream bio = null;
    DataOutputStream dio = null;

    try{
      bio = new ByteArrayOutputStream();
      dio = new DataOutputStream(bio);
      //写头标识
      dio.writeByte('U');
      dio.writeByte('3');
      dio.writeByte('D');
      dio.writeByte(0);
      dio.writeByte(1);
      dio.writeByte(0);//保留空节
      dio.writeByte(0);
      dio.writeByte(0);

      //写数据
      if (w3dVectorBytes != null ){
        // The vector section always comes before the object section, and a section that was never
        // set is left out.
        dio.write(w3dVectorBytes);
      }
      if (w3dObjectBytes != null){
        dio.write(w3dObjectBytes);
      }

      bio.close();
      dio.close();
      //将bio作为一整个数据byte[]包。
      return bio.toByteArray();
    }catch(Exception e){
      log.error(e.getMessage());
      return null;
    }
  }

  public byte[] getW3dObjectData(){
    ByteArrayOutputStream bio = null;
    DataOutputStream dio = null;
    byte[] result = null;
    ByteConverter bCon = new ByteConverter();

    try{
      bio = new ByteArrayOutputStream();
      dio = new DataOutputStream(bio);
      // A null packet makes resData.length throw, and the catch then returns null.
      byte[] resData = makeW3dProtocol();

      // The prefix excludes itself, so a packet holding only the header gives 8.
      dio.write(bCon.conInt2Bytes(resData.length));
      dio.write(resData);

      bio.close();
      dio.close();

      result = bio.toByteArray();

      return result;
    }catch(Exception e){
      log.error(e.getMessage());

      return null;
    }
  }

}
