/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content.exceptions;

/** Another user holds the lock on the content. */
public class NotLockOwnerException extends Exception {
}
