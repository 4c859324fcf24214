/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.process.framework;

/** Whether a smart service input must be given. */
public enum Required {
  OPTIONAL
}
