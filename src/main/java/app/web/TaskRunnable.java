/*
 * One Runnable type carries several unrelated jobs. The constructor's id picks a branch of the
 * switch in run, and obj is the target that branch casts and acts on, so id and obj type must
 * match or run throws ClassCastException. The jobs cover push token re-registration for
 * MainActivity's current page, emoji font metadata loading, process lifecycle events, saving a
 * string set to SharedPreferences, a messaging intent timeout, handing work to an executor, and
 * recreating an Activity.
 */
package app.web;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.webkit.WebView;

import androidx.activity.k_2;
import androidx.activity.o_2;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.r_2;
import androidx.lifecycle.B_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import checks.NullChecks;
import com.valvonix.app.MainActivity;
import com.google.firebase.messaging.I_2;
import com.google.firebase.messaging.v_2;
import com.google.firebase.messaging.w_2;
import dispatch.DispatchTask;
import emoji.MetadataCallback;
import fonts.FontResult;
import mapping.FileMapping;
import recreate.RecreateHelper;
import recreate.RecreationCallbacks;
import tasks.PairTask;
import typeface.TypefaceFactory;
import ui.PostTarget;
import work.WorkTask;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public final class TaskRunnable implements Runnable {

    public final int id;
    public final Object obj;

    public TaskRunnable(int id, Object obj) {
        this.id = id;
        this.obj = obj;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                MainActivity self = (MainActivity) this.obj;
                WebView webView = self.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("web");
                    throw null;
                }
                String url = webView.getUrl();
                // The URL may be null if nothing has loaded and is passed as it is with true,
                // where onPageFinished passes false; MainThreadAction posts this case to the UI
                // thread.
                self.registerPushToken(url, true);
                return;
            case 1:
                k_2 runnableHolder = (k_2) this.obj;
                NullChecks.checkParameterNotNull(runnableHolder, "this$0");
                Runnable runnable = runnableHolder.b;
                if (runnable != null) {
                    runnable.run();
                    // b is cleared after running, so a second run of this task is a no-op, as it
                    // is when b is already null.
                    runnableHolder.b = null;
                    return;
                }
                return;
            case 2:
                o_2.a((o_2) this.obj);
                return;
            case 3:
                r_2 loader = (r_2) this.obj;
                synchronized (loader.d) {
                    // If h is null under the lock on d, the load is abandoned before any font
                    // fetch.
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult font = loader.d();
                    int status = font.status;
                    if (status == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any status other than OK, unavailable included, becomes a RuntimeException;
                    // a status of 2, for example, gives "fetchFonts result is not OK. (2)" and
                    // reaches onFailed through the catch below.
                    if (status != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                    }
                    v_2 repo;
                    try {
                        // Both Trace sections close in finally blocks, so begin and end stay
                        // paired on this thread even when typeface creation, mapping or parsing
                        // throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontRequestEmojiCompatConfig.FontProviderHelper helper = loader.c;
                        Context context = loader.a;
                        helper.getClass();
                        Typeface typeface = TypefaceFactory.impl.createTypeface(context, new FontResult[]{font}, Typeface.NORMAL);
                        MappedByteBuffer buffer = FileMapping.map(loader.a, font.fontUri);
                        // The font must yield both a typeface and a mapped file buffer; if either
                        // is missing, it is reported as a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new v_2(typeface, MetadataCallback.parseMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // h is read again under the lock, so onLoaded runs only if h is still set
                    // after the unlocked loading work; b() follows on both the success and the
                    // failure path.
                    synchronized (loader.d) {
                        MetadataCallback callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    loader.b();
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        MetadataCallback callback = loader.h;
                        if (callback != null) {
                            callback.onFailed(th);
                        }
                    }
                    loader.b();
                }
                return;
            case 4:
                B_2 processOwner = (B_2) this.obj;
                NullChecks.checkParameterNotNull(processOwner, "this$0");
                int resumedCount = processOwner.b;
                LifecycleRegistry registry = processOwner.f;
                // Example: with b and a both 0, ON_PAUSE is dispatched, c becomes true, then
                // ON_STOP follows and d is set; with b 0 but a 1, only the pause happens.
                if (resumedCount == 0) {
                    processOwner.c = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (processOwner.a == 0 && processOwner.c) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    processOwner.d = true;
                    return;
                }
                return;
            case 5:
                w_2 store = (w_2) this.obj;
                // The lock on e keeps the set from changing while it is joined. Each item is
                // followed by d, so items x and y with d "," give "x,y,", and commit writes
                // synchronously.
                synchronized (store.e) {
                    SharedPreferences.Editor edit = store.b.edit();
                    String key = store.c;
                    StringBuilder sb = new StringBuilder();
                    for (String item : store.e) {
                        sb.append(item);
                        sb.append(store.d);
                    }
                    edit.putString(key, sb.toString()).commit();
                }
                return;
            case 6:
                I_2 intentTask = (I_2) this.obj;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + intentTask.a.getAction() + " finishing.");
                // trySetResult does nothing if the task was already completed, so a late timeout
                // cannot overwrite a real result.
                intentTask.b.trySetResult(null);
                return;
            case 7:
                WorkTask workTask = (WorkTask) this.obj;
                // The work runs on the task's own executor, wrapped as DispatchTask 12, not on the
                // thread that ran this.
                workTask.executor.execute(new DispatchTask(12, workTask));
                return;
            case 8:
                Activity activity = (Activity) this.obj;
                if (activity.isFinishing()) {
                    return;
                }
                int sdk = Build.VERSION.SDK_INT;
                // Android 9 and later recreate directly. Below that, lifecycle callbacks are
                // registered around the recreate, and on Android 8.0 and 8.1 the reflected
                // relaunch method is used instead of recreate.
                if (sdk >= Build.VERSION_CODES.P) {
                    activity.recreate();
                    return;
                }
                boolean relaunchNeeded = sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1;
                Method relaunch = RecreateHelper.relaunchMethod;
                // The reflective path needs a stop method and, on 8.0 and 8.1, the relaunch
                // method; without them, or with a null token or activity thread, it drops to the
                // plain recreate at the end.
                if ((!relaunchNeeded || relaunch != null)
                        && (RecreateHelper.stopMethod != null || RecreateHelper.alternateStopMethod != null)) {
                    try {
                        Object token = RecreateHelper.tokenField.get(activity);
                        if (token != null) {
                            Object activityThread = RecreateHelper.mainThreadField.get(activity);
                            if (activityThread != null) {
                                Application application = activity.getApplication();
                                RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                                // Callbacks are registered before relaunching, and PairTask 12 is
                                // posted in finally, so it is queued even if the relaunch throws.
                                application.registerActivityLifecycleCallbacks(callbacks);
                                Handler handler = RecreateHelper.mainHandler;
                                handler.post(new PairTask(callbacks, token, 11, false));
                                try {
                                    if (relaunchNeeded) {
                                        relaunch.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    handler.post(new PairTask(application, callbacks, 12, false));
                                }
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                        // Fall back to a plain recreate below
                    }
                }
                activity.recreate();
                return;
            // Any other id casts obj to PostTarget and only calls getClass, which throws
            // NullPointerException when obj is null.
            default:
                ((PostTarget) this.obj).getClass();
                return;
        }
    }
}
