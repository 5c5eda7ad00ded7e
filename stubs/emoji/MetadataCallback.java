// Stand-in (stubs/): a library-internal emoji loader callback under a shortened name, with just the members
// that TaskRunnable's case 3 calls. No job of this app reaches it.
package emoji;

import com.google.firebase.messaging.v_2;

import java.nio.MappedByteBuffer;

public abstract class MetadataCallback {

    public static Object parseMetadata(MappedByteBuffer buffer) {
        throw new UnsupportedOperationException("stand-in: no emoji metadata parser");
    }

    public abstract void onLoaded(v_2 repo);

    public abstract void onFailed(Throwable throwable);
}
