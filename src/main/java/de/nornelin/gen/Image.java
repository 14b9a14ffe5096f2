/*
 * Names a native image and asks the native layer for its pixel size.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

public class Image {
	public String name;
	
	public int getImgHeight(){
		return Nativ.getImageHeight(this.name);
	}
	
	public int getImgWidth(){
		return Nativ.getImageWidth(this.name);
	}
}
