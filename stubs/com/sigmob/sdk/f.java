// Stand-in for an ad SDK's object that marks a native log sink as present.
package com.sigmob.sdk;

public final class f {
}
