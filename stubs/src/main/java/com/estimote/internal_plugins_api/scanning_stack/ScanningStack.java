// Stand-in for Estimote's internal plugins API ScanningStack; empty interface.
package com.estimote.internal_plugins_api.scanning_stack;

public interface ScanningStack {
}
