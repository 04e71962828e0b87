// Plain stand-in for SpatialRelationship of the ArcGIS Runtime for Android map SDK (com.esri.*), written
// from this project's calls only.
package com.esri.core.tasks;

/**
 * The SDK enum also has CONTAINS, WITHIN, TOUCHES and more.
 */
public enum SpatialRelationship { INTERSECTS }
