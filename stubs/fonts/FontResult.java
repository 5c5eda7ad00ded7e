// Stand-in (stubs/): a library-internal font fetch result under a shortened name, with just the fields that
// TaskRunnable's case 3 reads. No job of this app reaches it.
package fonts;

import android.net.Uri;

public class FontResult {

    public int status;
    public Uri fontUri;
}
