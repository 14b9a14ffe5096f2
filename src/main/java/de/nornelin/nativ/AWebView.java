/*
 * Shows bundled HTML as styled text in a TextView. setBundleURL reads a file from the app assets
 * under data/, drops a leading UTF-8 byte order mark and single-line title elements, and turns the
 * markup into spans with Html.fromHtml. ImageGetter loads the images the markup refers to from the
 * same asset folder. The view also reports a peer and a stored center point through IAView. A tap
 * in its top-left corner switches MenuMaster to page 0.
 */
package de.nornelin.nativ;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.TextView;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.XMLReader;

public class AWebView extends TextView implements IAView {
    Object peer;
    int centerX,centerY;
    SpannableStringBuilder htmlSpannable;
        public AWebView(Context context,Object peer) {
            super(context);
            this.peer=peer;
        }

        public void setURL(String url){
        }

        /* (non-Javadoc)
         * @see de.nornelin.nativ.IAView#getCenterX()
         */
        @Override
        public int getCenterX() {
            return centerX;
        }

        /* (non-Javadoc)
         * @see de.nornelin.nativ.IAView#getCenterY()
         */
        @Override
        public int getCenterY() {
            return centerY;
        }

        /* (non-Javadoc)
         * @see de.nornelin.nativ.IAView#getPeer()
         */
        @Override
        public JavaView getPeer() {
            return (JavaView) peer;
        }

        public Rectangle getPeerFrame(){
            // Returns null when no peer was given, whereas getPeer only casts.
            return peer!=null?getPeer().frame:null;
        }

        /* (non-Javadoc)
         * @see de.nornelin.nativ.IAView#setCenter(int, int)
         */
        @Override
        public void setCenter(int x, int y) {
            this.centerX=x;
            this.centerY=y;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result=false;
            // A touch less than 50 pixels from both the left and the top edge is consumed and sets
            // menu page 0; every other touch goes to normal TextView handling.
            if(event.getX()<50 && event.getY()<50){
                MenuMaster.setPage(0);
                result=true;
            }else
            result=super.onTouchEvent(event);
            return result;
        }

        public void setBundleURL(String bundleURL ) {

            String result;
            StringBuilder sb=new StringBuilder();
            try {
                // A missing or unreadable asset is only logged; the text then becomes whatever was
                // read up to that point, possibly empty.
                InputStream is = Nativ.assetManager.open("data/"+bundleURL);
                BufferedReader bfReader = new BufferedReader( new InputStreamReader(is,"UTF8"));

                String line = null;
                boolean first=true;
                while( (line = bfReader.readLine()) != null ){
                    if(first){
                        first=false;
                        // Only the first line can carry the byte order mark; when its bytes start
                        // with EF BB BF, the line is rebuilt from the remaining bytes.
                        byte[] by=line.getBytes("UTF8");
                        if(by.length>3){
                            byte[] bom=new byte[]{(byte)0xef,(byte)0xbb,(byte)0xbf};            // UTF-8 BOM header
                            boolean bomOK=true;
                            for(int x=0;x<3;x++)if(by[x]!=bom[x])
                                bomOK=false;
                            if(bomOK)
                                line=new String(by,3,by.length-3,"UTF8");
                        }
                    }
                    // readLine strips line endings, so each line is joined again with a newline.
                    sb.append(line).append('\n');
                }
                bfReader.close();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            // The non-greedy match removes each title element that sits on one line, so its text
            // does not show in the body; a title spread over several lines stays, since dot does
            // not match a newline.
            result=sb.toString().replaceAll("<title>.*?</title>", "");
            Spanned spanned=Html.fromHtml(result,new ImageGetter(),new TagHandler());
            // htmlSpannable always ends up as a SpannableStringBuilder, reusing the fromHtml
            // result when it already is one and copying it otherwise.
            if(spanned instanceof SpannableStringBuilder)
                htmlSpannable=(SpannableStringBuilder) spanned;
            else
                htmlSpannable=new SpannableStringBuilder(spanned);
            setText(htmlSpannable);
        }

        class ImageGetter implements Html.ImageGetter{
            public Drawable getDrawable( String source ) {
                Drawable drawable = null;
                // Image sources resolve under the same data/ asset folder as the page; if opening
                // fails, the IOException is logged and null is returned.
                try{InputStream is = Nativ.assetManager.open("data/"+source);
                drawable = Drawable.createFromStream(is, source);
                is.close();
                // Bounds at the intrinsic size lay the image out at its natural dimensions.
                drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() ); }
                catch(IOException e){e.printStackTrace();}
                return drawable;
            }
        };

        class TagHandler implements Html.TagHandler{
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            }

        };

    }
