/*
 * A TextView that applies a font file from the app's assets/fonts folder. The name comes from the
 * customFont XML attribute or is passed to the public setCustomFont.
 */
package com.galvetra.radioclassique.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.galvetra.radioclassique.common.R;

public class TextViewPlus extends TextView {

    private static final String TAG = "TextView";

    /**
     * Built without attributes, so this constructor applies no custom font.
     */
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(final Context context, final AttributeSet attrs) {
        Log.d("TextViewPlus", "setCustomFont");
        // The TypedArray is recycled only after the font name has been read from it.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // Null when the attribute is absent; the concatenation below then asks for "fonts/null".
        final String customFont = ta.getString(R.styleable.TextViewPlus_customFont);
        setCustomFont(context, customFont);
        ta.recycle();
    }

    /**
     * Set un mFont personnalisé
     *
     * @param fontName le nom de la font à utiliser
     */
    public boolean setCustomFont(final Context context, final String fontName) {
        Typeface typeface = null;
        try {
            // Glissez la font.ttf dans le dossier assets
            typeface = Typeface.createFromAsset(context.getAssets(),"fonts/"+fontName);
        } catch (final Exception e) {
            // On failure the current typeface is kept and false is returned; the exception does
            // not reach the caller.
            Log.e(TAG, "Could not get typeface " + fontName + ": " + e.getMessage());
            return false;
        }

        setTypeface(typeface);
        return true;
    }
}
