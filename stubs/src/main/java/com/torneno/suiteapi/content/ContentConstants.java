/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content;

public final class ContentConstants {
  /** Uniqueness: the name is unique among the items of the parent folder. */
  public static final int UNIQUE_FOR_PARENT = 1;

  /** Version: the current version. */
  public static final int VERSION_CURRENT = -1;

  private ContentConstants() {
  }
}
