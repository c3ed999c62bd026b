// Stand-in for the support library's FragmentActivity (not served here): Glide 3.7.0's overloads and type checks
// name it; no screen of the app is one.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
