/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.process.framework;

import com.torneno.suiteapi.process.exceptions.SmartServiceException;

/** A smart service: the platform sets its inputs, runs it, then reads its outputs. */
public abstract class AppianSmartService {
  public abstract void run() throws SmartServiceException;
}
