/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.process.framework;

/** A smart service activity failed. */
public class ActivityExecutionException extends Exception {
}
