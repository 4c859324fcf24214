/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.common.exceptions;

/** The user may not do this. */
public class PrivilegeException extends Exception {
}
