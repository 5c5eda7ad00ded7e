// Stand-in (stubs/): a library-internal typeface factory under a shortened name, with just the members that
// TaskRunnable's case 3 uses. No job of this app reaches it.
package typeface;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontResult;

public abstract class TypefaceFactory {

    public static TypefaceFactory impl;

    public abstract Typeface createTypeface(Context context, FontResult[] fonts, int style);
}
