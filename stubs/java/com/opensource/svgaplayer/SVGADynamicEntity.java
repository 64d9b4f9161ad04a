// Stand-in for the SVGAPlayer library: only the members this app calls.
package com.opensource.svgaplayer;

/**
 * Replacement images and texts for an animation; the app sets none.
 */
public class SVGADynamicEntity {
}
