/*
 * Collects GeoTools simple features, filters or trims them against the layer's access-control
 * geometries, and optionally reprojects them between two SRS codes before they are returned or
 * written as GML feature-member XML. Callers fill the list with addFeature or setFeatures, and may
 * supply LayerInfo, the SRS pair and an envelope. getFeatures runs the access-control pass and
 * then the conversion on that shared list. getFeatureMembersXml builds on getFeatures, and
 * getEnvelope applies the same SRS pair to the stored envelope.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.cfg.objectserver.layer.GeoACInfo;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.feature.FeatureUtil;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeType;

/**
 * Holds a list of SimpleFeatures with their envelope, applies the layer's
 * geometry access control and coordinate conversion, and writes them as GML
 * feature members.
*/
public class FeatureMemberInfo {

    protected final Logger				log				= LoggerFactory.getLogger(this.getClass());

	/**
	 * Holds SimpleFeature objects; it starts empty, and the access-control pass removes entries
	 * from it and changes their geometries in place.
	 */
	private List 			featureList = null;
    
    private Envelope 		env = null;
    /**
     * Conversion happens only when both srcSrs and dstSrs are non-null; setting just one leaves
     * features and envelope unconverted.
     */
    private String 			srcSrs = null;
    private String 			dstSrs = null;
    
    private LayerInfo		layerInfo = null;
    
    public FeatureMemberInfo( ) {

    	featureList = new ArrayList( );
		
    }

    /**
     * set layer information
     * for geometry applying to layer AC information
     * 
     * @param info
     */
    public void setLayerInfo( LayerInfo info ) {
    	
    	layerInfo = info;
    }
    
    /**
     * set source srs, destination srs 
     * for coordinate conversion
     * @param srs1
     * @param srs2
     */
    public void setConversionSrs(String srs1, String srs2) {
    	
    	srcSrs = srs1;
    	dstSrs = srs2;
    }
    
    public void addFeature( SimpleFeature feature ) {
    	featureList.add( feature );
    } 
    
    public void setFeatures( List lists ) {
    	
    	// Keeps the given list object itself, so later removals and clipping act on the caller's
    	// list.
    	featureList = lists;
    }
    
    public void setEnvelope( Envelope env ) {
    	
    	this.env = env;
    }
    
    /**
     * Removes features matching the layer's access-control geometry by its
     * operator; "clip" cuts the access-control area out of the feature geometry.
     */
    protected void applyGeoACInfo( ) {
    	  
    	// With no layer or no access-control entries, the feature list is left untouched.
    	if ( layerInfo == null || layerInfo.getGeoACInfoSize() == 0 )
    		return;
    	
			// Entries are applied in order, and each one sees the list as the earlier entries left
			// it.
			for( int i = 0; i < layerInfo.getGeoACInfoSize( ); i++ ) {
				
				GeoACInfo acInfo = layerInfo.getGeoACInfo( i );
				String sOper = acInfo.getOperator( );
				Geometry acGeom = acInfo.getACGeometry( );
				
				for( int j = 0; j < featureList.size(); j++) {
					
					SimpleFeature feature = (SimpleFeature)featureList.get( j );
					Geometry featureGeom = (Geometry)feature.getDefaultGeometry( );
					
					// Operators match case-insensitively, and an unrecognised operator changes
					// nothing. The access-control geometry is the receiver, so "within" removes a
					// feature only when the access-control area lies inside the feature.
					if( sOper.compareToIgnoreCase(
							"intersects" ) == 0 ) {
						
						if ( acGeom.intersects( featureGeom ) ) {
							featureList.remove( j );
							// Removal shifts later elements left, so stepping back makes the next
							// pass re-read slot j. For example, after removing index 2, j becomes
							// 1 and the loop increment brings it back to 2, where the old index 3
							// now sits.
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"crosses" ) == 0 ) {
						
						if ( acGeom.crosses( featureGeom ) ) {
							featureList.remove( j ) ;
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"within" ) == 0 ) {
						
						if ( acGeom.within( featureGeom ) ) {
							featureList.remove( j ) ;
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"contains" ) == 0 ) {
						
						if ( acGeom.contains( featureGeom ) ) {
							featureList.remove( j ) ;
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"overlaps" ) == 0 ) {
						
						if ( acGeom.overlaps( featureGeom ) ) {
							featureList.remove( j ) ;
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"covers" ) == 0 ) {
						
						if ( acGeom.covers( featureGeom ) ) {
							featureList.remove( j ) ;
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"touches" ) == 0 ) {
						
						if ( acGeom.touches( featureGeom ) ) {
							featureList.remove( j ) ;
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"disjoint" ) == 0 ) {
						
						if ( acGeom.disjoint( featureGeom ) ) {
							featureList.remove( j ) ;
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"equals" ) == 0 ) {
						
						if ( acGeom.equals( featureGeom ) ) {
							featureList.remove( j ) ;
							j--;
						}
					} else if( sOper.compareToIgnoreCase(
							"clip" ) == 0 ) {
						
						// When the access-control area fully contains the feature, the feature is
						// dropped. When the two only partly intersect, the feature is kept with
						// its geometry reduced to the part outside that area. A feature it does
						// not touch stays as it is.
						if ( acGeom.contains( featureGeom ) ) {
							
							featureList.remove( j ) ;
							j--;			
						}
						else if ( acGeom.intersects(
								featureGeom) ) {
							
							Geometry differGeom = featureGeom.difference( acGeom );
							 feature.setDefaultGeometry( differGeom );
						}
					}
				}
			}
    }
    
    /**
     * Returns a builder preloaded with every attribute whose value is not a Geometry, including
     * null values, so the caller can set a new geometry before building.
     */
    protected SimpleFeatureBuilder copyFeatureExptionGeom( SimpleFeature origin ) {
    	
    	SimpleFeatureType fType = origin.getFeatureType( );
		SimpleFeatureBuilder builder = new SimpleFeatureBuilder( fType );
		
    	for( int k = 0; k < fType.getAttributeCount( ); k++ ) {

        	AttributeType attrType = fType.getType( k );
    		String name = attrType.getName( ).getLocalPart( );
    		Object oAttr = origin.getAttribute( name );
    		
    		if( !( oAttr instanceof Geometry ) ) {
    			
    			builder.set( name, origin.getAttribute( name ) );
    		}
    	}
    	
    	return builder;
    }
    
	public List getFeatures( ) {
		
		// If access control throws, the error is logged and an empty list is returned, so no
		// unfiltered features leak out.
		try {
			
			this.applyGeoACInfo( );
		} 
		catch( Exception ex ) {
			log.error( ex.getMessage( ) );
			return new ArrayList( );
		}
		
		try {
			
			// A conversion failure is only logged, and the list is still returned.
			if( srcSrs != null && dstSrs != null ) {
				
				ConversionSimpleFeatures convFeatures = new ConversionSimpleFeatures( srcSrs, dstSrs );
				convFeatures.convSimpleFeatures( featureList );
			}
		} 
		catch( Exception ex ) {
			log.error( ex.getMessage( ) );
		}
		
		return featureList;
	}
    
    public String getFeatureMembersXml( ) throws uGEonException {
    	
    	// Goes through getFeatures so the written features have already had access control and
    	// conversion applied.
    	List featureList = this.getFeatures( );
    	
    	// An empty string stands for "no list" rather than an error.
    	if( featureList == null)
    		return "";
    	
        StringBuffer featureBuffer  = new StringBuffer( );
    	
        try {
        	String sElement = null;
        	
        	int nCount = 0;        	
    		for ( int i = 0; i < featureList.size( ); i++ ) {
        		
    			SimpleFeature feature = ( SimpleFeature )featureList.get( i );
        		StringBuffer eleBuffer = new StringBuffer( );
        		SimpleFeatureType fType = feature.getFeatureType( );
        		
                // Every attribute, geometry included, becomes one element, using the string value
                // that FeatureUtil produces for it.
                for( int j = 0; j < fType.getAttributeCount( ); j++ ) {
                	
                	AttributeType attrType = fType.getType( j );

                	String name = attrType.getName( ).getLocalPart( );
                		
                	String value = FeatureUtil.getAttribueValue(feature, name);
                		
                	eleBuffer.append(
                			FeatureConverter.getAttrElementXml(name, value) );
                }
                
        		// The attribute elements are wrapped in a single feature element keyed by the
        		// feature ID and appended in list order.
        		featureBuffer.append( FeatureConverter.getFeatureElementXml(feature.getID( ), eleBuffer.toString( ) ) );            		
   				nCount++;
    		}
        } catch( Exception e ) {
        	log.error( e.getMessage( ) );
        	// Any failure while building is logged and rethrown as uGEonException with code
        	// "1102", keeping the cause.
        	throw new uGEonException("1102", e.getMessage( ), e);
        }
		
  		return featureBuffer.toString( );    	
    } 
    
    public Envelope getEnvelope( ) {
		
		try {			
			// Uses the same SRS pair rule as getFeatures; a failure is logged and the stored
			// envelope, possibly null, is still returned.
			if( srcSrs != null && dstSrs != null ) {
				
				ConversionSimpleFeatures convFeatures = new ConversionSimpleFeatures( srcSrs, dstSrs );
				convFeatures.convEnvelope(env);
			}
		} 
		catch( Exception ex ) {
			log.error( ex.getMessage( ) );
		}
		
		return env;
	}    
}
