/*
 * Handles the keyboard's editor action for AEditText fields by calling shouldReturn on the field's
 * TextInputListener with its peer, if a listener is set, and then hiding the soft keyboard. Any
 * other TextView gets false, so default processing runs.
 */
package de.nornelin.nativ;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class AOnEditorActionListener implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled=false;
        if(v instanceof AEditText ){
            AEditText editText=(AEditText)v;
            if(editText.tiListener!=null) {
                editText.tiListener.shouldReturn(editText.peer);
            }
            InputMethodManager imm = ( InputMethodManager )v.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
            handled=true;
        }
        return handled;
    }

}
