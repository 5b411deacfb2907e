/*
 * Base for Cast message receivers that each name their own namespace.
 */
package com.ixnenix.cast;

import com.google.android.gms.cast.Cast;

public abstract class AChromeCastChannel implements Cast.MessageReceivedCallback {
	
	public abstract String getNamespace();

}
