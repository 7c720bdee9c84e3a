// Stand-in for androidx's FragmentActivity (outside code): a ComponentActivity.
package androidx.fragment.app;

public class FragmentActivity extends androidx.activity.ComponentActivity {
}
