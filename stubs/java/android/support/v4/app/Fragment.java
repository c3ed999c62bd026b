// Stand-in for the support library's Fragment (not served here): Glide 3.7.0's overloads name it; the app's
// fragments are AndroidX ones.
package android.support.v4.app;

public class Fragment {
}
