/*
 * Builds one row view for the directory list: a layout holding a single bold, black, size-18 text
 * view showing the item's text in the bundled font.
 */
package com.galvitia.smartkids;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DirectoryTextView extends LinearLayout {

    private TextView mText;
     
    public DirectoryTextView(Context context, DirectoryListText aIconifiedText) {
        super(context);
        // The font is loaded from assets each time a row is built.
        Typeface face = Typeface.createFromAsset(context.getAssets(),"Fonts/HelveticaNeueLTPro-Bd.otf");
        
        mText = new TextView(context);
        mText.setTextSize(18);
        mText.setTypeface(face,Typeface.BOLD);
        
        // Padding is 15 left, 30 top, 25 right, 30 bottom; the 1.3 line-spacing multiplier
        // separates the wrapped lines of a long name.
        mText.setPadding(15,30,25,30);
        mText.setLineSpacing((float) 0.0,(float)1.3);
        mText.setTextColor(Color.BLACK);
        mText.setText(aIconifiedText.getText());
        addView(mText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
    }

     
    /** Sets the text for this instance 
     * */
    public void setText(String words) {
        mText.setText(words);
    }
}
