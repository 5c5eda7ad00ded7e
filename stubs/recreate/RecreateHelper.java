// Stand-in (stubs/): a library-internal AndroidX helper under a shortened name, with just the fields that
// TaskRunnable's case 8 reads. It finds no hidden framework methods, so case 8 always falls back
// to a plain Activity.recreate().
package recreate;

import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RecreateHelper {

    public static Method relaunchMethod;
    public static Method stopMethod;
    public static Method alternateStopMethod;
    public static Field tokenField;
    public static Field mainThreadField;
    public static Handler mainHandler;

    private RecreateHelper() {
    }
}
