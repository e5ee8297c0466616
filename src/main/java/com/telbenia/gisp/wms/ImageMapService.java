/*
 * Answers map requests by building a visitor from the GetMap request and returning whatever byte
 * array its makeMapData produces. One visitor serves the image map and the other place names. main
 * is a standalone timing run that draws and JPEG-encodes a test image.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.uGEonException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import net.opengis.sld.GetMapType;

public class ImageMapService extends WebMapService{
  public ImageMapService() {
    super();
  }

  public byte[] GetMap(GetMapType req)throws uGEonException{
    ImageMapVisitor visitor = new ImageMapVisitor(req);
    //提交visitor，遍历图层进行
    byte[] byteMap = visitor.makeMapData();
    //从visitor获取rasterMap的byte[]数据

    return byteMap;
  }

  public byte[] GetPlaceName(GetMapType req)throws uGEonException{
    PlaceNameVisitor visitor = new PlaceNameVisitor(req);
    //提交visitor，遍历图层进行
    byte[] byteMap = visitor.makeMapData();
    //从visitor获取地名的byte[]数据

    return byteMap;
  }

  public static void main(String[] args){
    try{
      long sTime = System.currentTimeMillis();
      BufferedImage image = new BufferedImage(1024,768, BufferedImage.TYPE_INT_RGB);
      // Each printed time runs from sTime, so the figures are cumulative.
      System.out.println("create BufferedImage Time = " + (System.currentTimeMillis()-sTime));

      Graphics2D m_oOffGraphics = (Graphics2D)image.getGraphics();

      Color backGround = new Color(255, 255, 247);
      m_oOffGraphics.setColor(backGround);
      // Only the 500×500 top-left area is filled. The rest of the 1024×768 image stays black.
      m_oOffGraphics.fillRect(0,0,500,500);
      System.out.println("fillRect Time = " + (System.currentTimeMillis()-sTime));

      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      // ImageIO encodes the TYPE_INT_RGB image as JPEG into memory, and the bytes are not used
      // further.
      ImageIO.write(image, "jpg", baos);
      System.out.println("write Time = " + (System.currentTimeMillis()-sTime));
      byte [] byteImage = baos.toByteArray();

    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
}
