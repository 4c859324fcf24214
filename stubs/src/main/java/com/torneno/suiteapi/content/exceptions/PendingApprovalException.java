/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content.exceptions;

/** The content waits for approval. */
public class PendingApprovalException extends Exception {
}
