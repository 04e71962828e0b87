// Plain stand-in for Callout of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: the project declares a field of this type and never shows one.
package com.esri.android.map;

/**
 * Empty; the SDK's Callout shows a popup on the map.
 */
public class Callout {
}
