/*
 * Resolves tile requests against layers named in the shared base configuration. Each public method
 * looks up the layer settings by name, has TileLayerFactory build a TileLayer from them, and
 * queries that layer either by tile index or by the envelope in a TmsReqInfo. Any exception is
 * logged and rethrown as a uGEonException with code 1102, including the one raised when the
 * factory returns no layer.
 */
package com.telbenia.gisp.tms;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.TileMapLayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.tile.TileLayer;
import com.telbenia.gisp.datasource.tile.TileLayerFactory;
import com.telbenia.gisp.datasource.tile.TmsReqInfo;
import com.telbenia.gisp.feature.TileFeature;
import com.vividsolutions.jts.geom.Envelope;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TileMapService {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Returns the URL of the single tile at (level, x, y) in the named layer. An unknown layer, a
     * null layer from the factory, or a failed query all end in a code-1102 uGEonException.
     */
    public String getTile(String layerName, int level, int x, int y)
            throws uGEonException {

        BaseConfig conf = null;
        String tileUrl = null;
        try {

            long startTime = System.currentTimeMillis();

            conf = ConfigManager.getInstance().getBaseConfig();
            LayerInfo layerInfo = conf.getLayer(layerName);

            TileLayer tileLayer = TileLayerFactory.createLayer(layerInfo);

            if (tileLayer == null) {
                String sMessage = layerName
                        + " Layer datasource define wrong layer type name!!!";
                log.info(sMessage);
                throw new uGEonException("1102", sMessage);
            }

            TileFeature tile = tileLayer.queryByIndex(level, x, y);
            tileUrl = tile.getTileUrl();

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new uGEonException("1102", e.getMessage(), e);
        }

        return tileUrl;
    }

    public List getTileList(String layerNameList, TmsReqInfo reqInfo)
            throws uGEonException {

        long startTime = System.currentTimeMillis();

        BaseConfig conf = null;
        ArrayList queryList = new ArrayList();

        LayerInfo layerInfo = null;
        try {

            conf = ConfigManager.getInstance().getBaseConfig();
            // Names may be split by semicolons or commas, so "roads;rivers,labels" gives three
            // layers, and StringTokenizer drops empty tokens.
            StringTokenizer layerToken = new StringTokenizer(layerNameList,
                    ";,");

            // The default SRS is written into the caller's reqInfo itself, so it is still set
            // after this call returns.
            if (reqInfo.getSrsName() == null) {
                reqInfo.setSrsName(conf.getSRS());
            }

            while (layerToken.hasMoreTokens()) {
                String layerName = layerToken.nextToken();
                layerInfo = conf.getLayer(layerName);

                if (layerInfo == null) {
                    continue;
                }

                // A configured layer that is not a TileMapLayerInfo makes this cast throw, which
                // fails the whole request with code 1102.
                TileMapLayerInfo tileLayerInfo = (TileMapLayerInfo) layerInfo;
                // A negative width or height means unset. It is filled from the first known layer,
                // and because reqInfo is changed in place, later layers keep that first layer's
                // tile size.
                if (reqInfo.getWidth() < 0) {
                    reqInfo.setWidth(tileLayerInfo.getTileWidth());
                }
                if (reqInfo.getHeight() < 0) {
                    reqInfo.setHeight(tileLayerInfo.getTileHeight());
                }

                TileLayer tileLayer = TileLayerFactory.createLayer(layerInfo);
                if (tileLayer == null) {
                    String sMessage = layerName
                            + " Layer datasource define wrong layer type name!!!";
                    log.info(sMessage);
                    throw new uGEonException("1102", sMessage);
                }

                // Each layer is queried with a clone, while the overlap test below still reads the
                // caller's reqInfo.
                TmsReqInfo cloneInfo = reqInfo.clone();
                List tileList = tileLayer.queryByEnvelope(cloneInfo);

                if (tileList != null) {
                    for (int i = 0; i < tileList.size(); i++) {
                        // Each tile takes its layer's configured format and is kept only if the
                        // request envelope covers at least 1% of it. A 100 by 100 tile overlapped
                        // by a 5 by 10 strip (0.5%) is dropped.
                        TileFeature tile = (TileFeature) tileList.get(i);
                        // set format
                        tile.setTileFormat(tileLayerInfo.getTileFormat());
                        // exact intersects
                        if (isExactIntersectsEnv(reqInfo.getEnvelope(), tile
                                .getEnvolpe()))
                            queryList.add(tile);
                    }
                }
            }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new uGEonException("1102", e.getMessage(), e);
        }

        return queryList;
    }

    /**
     * Returns true when env1 covers at least 1% of the area of env2.
     */
    protected boolean isExactIntersectsEnv(Envelope env1, Envelope env2) {
        if (!env1.intersects(env2))
            return false;

        Envelope intersectEnv = env1.intersection(env2);

        double intersectArea = intersectEnv.getWidth()
                * intersectEnv.getHeight();
        double env2Area = env2.getWidth() * env2.getHeight();

        // For a tile envelope with zero area the ratio is 0/0, which is NaN. The comparison is
        // then false, so a degenerate envelope that touches env1 counts as intersecting.
        if (intersectArea / env2Area < 0.01)
            return false;

        return true;
    }
    
    /**
     * Writes each tile's binary form for every semicolon-separated token in turn. Unlike
     * getTileList, it does not split on commas, passes reqInfo itself to each layer, and applies
     * no format or overlap step.
     */
    public byte[] getTiles(String layerNameList, TmsReqInfo reqInfo)
    throws uGEonException {

    long startTime = System.currentTimeMillis();

    BaseConfig conf = null;
    String tileUrl = null;
    ByteArrayOutputStream bio = new ByteArrayOutputStream();
    DataOutputStream dio = new DataOutputStream(bio);

    try {

    conf = ConfigManager.getInstance().getBaseConfig();
    StringTokenizer layerToken = new StringTokenizer(layerNameList, ";");

    while (layerToken.hasMoreTokens()) {
        String layerName = layerToken.nextToken();
        LayerInfo layerInfo = conf.getLayer(layerName);

        // The -1 written after this block is emitted for unknown names too, so the output holds
        // one four-byte marker per token and a reader can align blocks with the names given.
        if (layerInfo != null) {

            if (reqInfo.getSrsName() == null) {
                reqInfo.setSrsName(conf.getSRS());
            }

            TileLayer tileLayer = TileLayerFactory.createLayer(layerInfo);

            if (tileLayer == null) {
                String sMessage = layerName
                        + " Layer datasource define wrong layer type name!!!";
                log.info(sMessage);
                throw new uGEonException("1102", sMessage);
            }

            List tileList = tileLayer.queryByEnvelope(reqInfo);

            if (tileList != null) {
                for (int i = 0; i < tileList.size(); i++) {
                    TileFeature tile = (TileFeature) tileList.get(i);

                    dio.write(tile.toBinary());
                }
            }
        }
        // end-of-layer marker
        dio.writeInt(-1);
    }

    } catch (Exception e) {
    log.error(e.getMessage());
    throw new uGEonException("1102", e.getMessage(), e);
    }

    long endTime = System.currentTimeMillis();

    log.info("getTiles Time = " + (endTime - startTime));

    // DataOutputStream keeps no buffer of its own, so every byte written is already in bio without
    // a flush.
    return bio.toByteArray();
}}
