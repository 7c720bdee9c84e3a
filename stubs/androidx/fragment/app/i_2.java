// Stand-in for androidx's FragmentActivity (outside code): a ComponentActivity.
package androidx.fragment.app;

public class i_2 extends c.m_2 {
}
