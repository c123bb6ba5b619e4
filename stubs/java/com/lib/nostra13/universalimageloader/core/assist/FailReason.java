// Stand-in for the app's own copy of Universal Image Loader (com.lib.nostra13), handing the work to the real 1.9.5: FailReason.
package com.lib.nostra13.universalimageloader.core.assist;

public class FailReason {
}
