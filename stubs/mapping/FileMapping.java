// Stand-in (stubs/): a library-internal file helper under a shortened name, with just the member that
// TaskRunnable's case 3 calls, handed on to ContentResolver and FileChannel. No job of this app
// reaches it.
package mapping;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class FileMapping {

    private FileMapping() {
    }

    /** Maps the file behind uri read-only, or gives null when it can't be opened. */
    public static MappedByteBuffer map(Context context, Uri uri) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream input = new FileInputStream(descriptor.getFileDescriptor())) {
            FileChannel channel = input.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            return null;
        }
    }
}
