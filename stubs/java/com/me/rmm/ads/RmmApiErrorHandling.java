// Stand-in for the host server's RmmApiErrorHandling: the parent of the plug-in's error handling.
package com.me.rmm.ads;

public class RmmApiErrorHandling {
}
