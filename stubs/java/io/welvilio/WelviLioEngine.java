// Stand-in for the native side of the VRtc engine root (libxrtc_router behind WelviLio's native
// methods): a Robolectric shadow, named in robolectric.properties, so that under the host the native
// endpoint factory hands out the endpoint stand-in instead of null. The other natives stay no-ops.
// No native load; not the real engine.
package io.welvilio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WelviLio.class)
public class WelviLioEngine {

    @Implementation
    protected static Endpoint nativeNewEndpoit(long nativeRouterImpl, String id, EndpointObserver observer) {
        return new Endpoint(id, observer);
    }
}
