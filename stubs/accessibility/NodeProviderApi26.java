// Stand-in for AccessibilityNodeProviderCompat's API 26 provider.
package accessibility;

import app.lottie.ResourceDispatcher;

/**
 * Unlike androidx's API 26 provider, extra node data is not forwarded here.
 */
public class NodeProviderApi26 extends NodeProviderBase {
    public NodeProviderApi26(ResourceDispatcher dispatcher) {
        super(dispatcher);
    }
}
