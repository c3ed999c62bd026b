// Stand-in for AndroidX's Fragment (not served here): a Fragment over the platform's android.app.Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
