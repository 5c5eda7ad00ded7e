// Stand-in (stubs/): a library-internal AndroidX emoji font loader under a shortened name, with just the
// members that TaskRunnable's case 3 uses. No job of this app reaches it.
package androidx.emoji2.text;

import android.content.Context;

import emoji.MetadataCallback;
import fonts.FontResult;

public abstract class r_2 {

    public Context a;
    public FontRequestEmojiCompatConfig.FontProviderHelper c;
    public final Object d = new Object();
    public MetadataCallback h;

    public abstract FontResult d();

    public abstract void b();
}
