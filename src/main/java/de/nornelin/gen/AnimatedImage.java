/*
 * Plays a horizontal sprite strip as an animation: the image is cut into width-wide frames, step
 * advances the frame cyclically while visible and running, and draw shifts the strip left to show
 * that frame.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

public class AnimatedImage extends JavaView {

	Image img ;
	int steps,step;
	int width,height;
	boolean run=false;
	
	public AnimatedImage(Image img, int width, int height) {
		super(new Rectangle(0,0,width,height));
		setCenter(width/2, height/2);
		this.img =img;
		// Frame count; a 250-pixel strip with width 100 gives 2, and the leftover pixels are
		// dropped.
		this.steps=Nativ.getImageWidth(img.name)/width;
		this.width=width;
		this.height=height;
		
		start();
	}

	public void draw(Object g) {
		Nativ.drawImage(g, img, -width*step, 0);		
	}
	
	public void setStep(int s){
		this.step=Math.max(0, Math.min(steps-1, s));
	}
	
	public void start(){
		this.run=true;
	}
	
	public void step(){
		if(visibility&&run){
			step=(step+1)%steps;
			repaint();
		}		
	}
	
	public void stop(){
		run=false;
	}
}
