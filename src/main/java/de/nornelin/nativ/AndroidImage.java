/*
 * Wraps a named Android Bitmap as an Image and creates one Canvas for it on the first getCanvas
 * call, then reuses that Canvas for later drawing.
 */
package de.nornelin.nativ;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import de.nornelin.gen.Image;

public class AndroidImage extends Image {
public Bitmap bitmap;
private Canvas canvas;
public boolean loRes=false;
public boolean hiRes=false;
public AndroidImage(String s, Bitmap b) {
	name=s;
	bitmap=b;
}
public Canvas getCanvas() {
	if(canvas==null){
		canvas=new Canvas(bitmap);
	}
	return canvas;
}

}
