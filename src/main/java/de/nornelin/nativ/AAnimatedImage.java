/*
 * Plays a GenericAnimatedImage on an Android view. start() launches a worker thread that advances
 * currentFrame at a pace set by the image's duration and frame count. The worker then posts an
 * invalidate, so dispatchDraw paints the background color, the current frame and the peer's
 * drawing. The running and quit flags are shared between the UI thread and that worker. stop()
 * only sets quit, so the loop ends after its current sleep.
 */
package de.nornelin.nativ;

import android.content.Context;
import android.graphics.Canvas;

import de.nornelin.gen.GenericAnimatedImage;
import de.nornelin.gen.JavaView;

class AAnimatedImage extends AView implements Runnable{
    GenericAnimatedImage ai;
    private int currentFrame=0;
    volatile boolean running=false;
    volatile boolean quit=false;
    public AAnimatedImage(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // bgColor is unpacked as ARGB with alpha in the top byte; 0x80FF0000 draws alpha 128, red
        // 255, green 0, blue 0.
        canvas.drawARGB(bgColor>>24&0xff,bgColor>>16&0xff,bgColor>>8&0xff,bgColor&0xff);
        if(peer!=null && ai!=null){
            // Resets the index if the frame list has shrunk since the worker last advanced it.
            if(currentFrame>= ai.getImages().size())
                currentFrame=0;
            if(currentFrame< ai.getImages().size())
                Nativ.drawImage(canvas, ai.getImages().get(currentFrame),0,0);
            if(peer!=null)
                ((JavaView)peer).draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    public void run() {
        long time;
        running=true;
        do {
            try {
                time=100;
                if(ai!=null && ai.getDuration()>0 && ai.getImages().size()>0)
                    time=(long)(ai.getDuration()*1000/ai.getImages().size());
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!quit && ai!=null && ai.getImages().size()>0) {
                // Wraps to frame 0 after the last one; with a single frame nextFrame equals
                // currentFrame, so no redraw is requested.
                int nextFrame=(currentFrame+1)%ai.getImages().size();
                if(nextFrame!=currentFrame) {
                    currentFrame = nextFrame;
                    postInvalidate();
                }
            }
        } while (!quit && (!ai.isRunOnce() || currentFrame+1< ai.getImages().size()));
        running=false;
    }

    public void start(){
        quit=false;
        // running is also set here, not only in run(), so a second start() before the thread
        // begins does not spawn another thread.
        if(!running){
            running=true;
            new Thread(this,"AnimatedImage").start();
        }
    }

    public void stop(){
        quit=true;
    }

}
