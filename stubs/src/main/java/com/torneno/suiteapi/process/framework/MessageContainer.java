/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.process.framework;

/** Collects the messages that a smart service reports when it is saved or validated in the designer. */
public class MessageContainer {
}
