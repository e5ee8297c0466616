/*
 * Turns a list of configured layer names into one byte stream of 3D features. For each name it
 * looks up the layer's config and builds a GeoLayer. It queries that layer with a copy of the
 * request's envelope and serializes the PointZ and PolyCube features it gets back. After each
 * queried layer it writes the appearance block, then a layer node if any feature was written. Any
 * exception is logged and rethrown as uGEonException code "1102".
 */
package com.telbenia.gisp.w3d;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.common.util.ByteConverter;
import com.telbenia.gisp.datasource.GeoLayer;
import com.telbenia.gisp.datasource.LayerFactory;
import com.telbenia.gisp.feature.AppearancesManager;
import com.telbenia.gisp.feature.PointZFeature;
import com.telbenia.gisp.feature.PolyCubeFeature;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Web3DObjectService {
  protected final Logger log = LoggerFactory.getLogger(getClass());
  public Web3DObjectService() {
  }

  public byte[] get3DObject(String layerNameList,W3dReqInfo reqInfo)throws uGEonException{
    long s = System.currentTimeMillis();
    BaseConfig conf = null;
    List layerList = new ArrayList();
    LayerInfo layerInfo = null;

    ByteArrayOutputStream bio = new ByteArrayOutputStream();
    DataOutputStream dio = new DataOutputStream(bio);
    ByteConverter bCon = new ByteConverter();
    byte[] objBytes =null;
    byte[] layerBytes=null;

    try{
      conf = ConfigManager.getInstance().getBaseConfig();

      // ';' and ',' both separate names, and empty tokens are dropped, so "a;;b" yields a and b.
      StringTokenizer layerToken = new StringTokenizer(layerNameList,";,");
      //当request中未指定srs，则从配置文件中获取
      if (reqInfo.getSrsName()==null){
        // This sets the caller's own request object, so the spatial reference name filled in here
        // stays on it after the call.
        reqInfo.setSrsName(conf.getSRS());
      }

        while(layerToken.hasMoreTokens()){
          String layerName = layerToken.nextToken();

          layerInfo = conf.getLayer(layerName);
          // A name with no LayerInfo is passed over without a log message.
          if (layerInfo != null){
            ByteArrayOutputStream bio1 = new ByteArrayOutputStream();
            DataOutputStream dio1 = new DataOutputStream(bio1);

            GeoLayer geoLayer = LayerFactory.createLayer(layerInfo);

            // A layer without a data source is skipped, as an unknown layer name is.
            if (geoLayer == null){
              String sMessage = layerName + " Layer datasource define wrong layer type name!!!";
              log.warn(sMessage);
              continue;
            }

            // Each layer gets its own copy, so the query receives an Envelope object separate from
            // reqInfo's.
            W3dReqInfo cloneInfo = reqInfo.clone();
            geoLayer.setSrcSrs(reqInfo.getSrsName());
            List objectList = geoLayer.queryByEnvelope(cloneInfo.getEnvelope());
            int nWritten = 0;
            if (objectList != null){
              for(int i=0;i<objectList.size();i++){
                Object feature = objectList.get(i);
                // Features of other types are ignored. A feature whose binary is null is not
                // counted in nWritten.
                if(feature instanceof PointZFeature){
                  PointZFeature poinZ = (PointZFeature)feature;
                  byte[] binary = poinZ.toBinary();
                  if (binary != null){
                    dio1.write(binary);
                    nWritten++;
                  }
                }
                else if (feature instanceof PolyCubeFeature){
                  PolyCubeFeature polyCube = (PolyCubeFeature)feature;
                  byte[] binary = null;
                  // isMaxType picks the 3DS encoding over the plain binary.
                  if (polyCube.isMaxType())
                    binary = polyCube.to3DSBinary();
                  else
                    binary = polyCube.toBinary();

                  if (binary != null){
                    dio1.write(binary);
                    nWritten++;
                  }
                }
              }
              layerBytes = bio1.toByteArray();
              // The appearance block is written once per layer whose query returned a list, ahead
              // of that layer's node, even when nWritten is 0.
              dio.write(AppearancesManager.getInstance().getAppearanceInfos());

              // A layer node is written only when features were written. Its header is marker 1000,
              // header length, name length, name, then the count of features written; for the
              // name "roads" the header length is 16+5=21.
              if (nWritten>0){
                dio.write(bCon.conInt2Bytes(1000));//保留字
                dio.write(bCon.conInt2Bytes(16+layerName.getBytes().length));
                dio.write(bCon.conInt2Bytes(layerName.getBytes().length));
                dio.write(layerName.getBytes());

                dio.write(bCon.conInt2Bytes(nWritten));
                dio.write(layerBytes);
              }

              bio1.close();
              dio1.close();
          }
        }
      }

      // The result is the appearance blocks and layer nodes in name order, or an empty array when
      // no name produced output.
      objBytes = bio.toByteArray();

      bio.close();
      dio.close();
      return objBytes;
    }catch(Exception e){
      log.error(e.getMessage());
      throw new uGEonException("1102",e.getMessage(), e);
    }
  }

}
