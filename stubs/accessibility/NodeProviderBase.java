// Stand-in for AccessibilityNodeProviderCompat's framework provider: forwards to the dispatcher.
package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import app.lottie.ResourceDispatcher;

/**
 * Unlike the androidx provider, text search (findAccessibilityNodeInfosByText) is not forwarded to
 * the dispatcher and keeps the framework default.
 */
public class NodeProviderBase extends AccessibilityNodeProvider {
    final ResourceDispatcher dispatcher;

    public NodeProviderBase(ResourceDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        return unwrap(dispatcher.createNodeInfo(virtualViewId));
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        return unwrap(dispatcher.findNodeInfo(focus));
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return dispatcher.performAction(virtualViewId, action, arguments);
    }

    private static AccessibilityNodeInfo unwrap(NodeInfo nodeInfo) {
        return nodeInfo == null ? null : nodeInfo.info;
    }
}
