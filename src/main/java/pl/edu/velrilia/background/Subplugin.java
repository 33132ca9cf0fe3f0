package pl.edu.velrilia.background;

import g8.i_2;
import g8.j_2;

import v9.l_2;

public interface Subplugin {
    String id();
    void onMethodCall(String method, i_2 call, j_2.d_2 result);

    /**
     * Default body for onMethodCall: it only rejects null arguments and otherwise does nothing.
     */
    public final class DefaultImpls {
        public static void onMethodCall(Subplugin subplugin, String method, i_2 call, j_2.d_2 result) {
            l_2.e(method, "method");
            l_2.e(call, "call");
            l_2.e(result, "result");
        }
    }
}
