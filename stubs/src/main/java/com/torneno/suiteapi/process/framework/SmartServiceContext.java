/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.process.framework;

/** What the platform tells a smart service about the process that runs it. */
public interface SmartServiceContext {
  /** @return the name of the user that the smart service runs as */
  String getUsername();
}
