package app.web;

import androidx.activity.B_2;
import androidx.fragment.app.C_2;

import com.valvonix.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * listeners is a CopyOnWriteArrayList, so iterating it tolerates concurrent adds and removes.
 */
public final class ObserverHolder {

    public B_2 backCallback;
    public Object host;
    public final CopyOnWriteArrayList listeners;
    public int mode;
    public boolean enabled;

    public ObserverHolder(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * An activity host gets mode 0 and starts enabled. A C_2 owner gets mode 1 and starts
     * disabled.
     */
    public ObserverHolder(MainActivity mainActivity) {
        this(true);
        this.mode = 0;
        this.host = mainActivity;
    }

    public ObserverHolder(C_2 owner) {
        this(false);
        this.mode = 1;
        this.host = owner;
    }
}
